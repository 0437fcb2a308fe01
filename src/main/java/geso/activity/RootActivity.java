/*
 * Base for screens that receive the session as the Serializable extra info. onCreate records the
 * screen size and copies the online flag from the session. A missing extra is only logged and
 * leaves info null, which subclasses can check with finishIfInfoIsNull. showDialog and closeDialog
 * keep at most one progress dialog per screen by closing any previous one first.
 */
package geso.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import geso.info.MainInfo;

/**
 * Base of the screens opened with the extra "info": it reads the session, the screen size and the
 * online flag, and holds the screen's progress dialog and message boxes.
 */
public class RootActivity extends Activity {
	public MainInfo info;
	/**
	 * Stays true when the session extra is missing.
	 */
	public boolean runOnline = true;
	public int screenWidth, screenHeight;
	public String message = "";
	public Context context;
	public ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		try {
			info = (MainInfo) getIntent().getExtras().getSerializable("info");
			runOnline = info.runOnline;
		} catch (Exception e) {
			Log.d("RootActivity.onCreate", "Exception Message = " + e.getMessage());
		}
	}

	public void finishIfInfoIsNull() {
		if (info == null) {
			MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
			finish();
		}
	}

	public void showDialog(String title, String msg) {
		closeDialog();
		// Indeterminate and not cancelable, so it stays up until closeDialog runs.
		dialog = ProgressDialog.show(this, title, msg, true, false);
	}

	public void closeDialog() {
		// Failures while dismissing are logged instead of thrown.
		try {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		} catch (Exception e) {
			Log.d("RootActivity.closeDialog", "" + e.getMessage());
		}
	}

	public void ThongBao(String title, String msg) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton("OK", null).show();
	}

	public void ThongBao(String msg) {
		ThongBao("Thông báo", msg);
	}
}
