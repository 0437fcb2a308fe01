/*
 * Shows a list of entries, each with six fields (scheme, diengiai, tungay, denngay, ngansach,
 * dadung), as an HTML table in a WebView. onCreate reads the MainInfo from the intent, copies its
 * runOnline flag into a static field and starts AscTaskKiemTra. That task fills ctkmList through
 * GetCtkm on a background thread, then on the UI thread closes the wait dialog and calls
 * TaoGiaoDien. ctkmList is the shared state here: getCtkm writes it in the background and
 * TaoGiaoDien reads it afterwards.
 */
package geso.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.GetCtkm;
import geso.model.Model;

import java.io.IOException;
import java.io.InputStream;

public class CtkmActivity extends Activity {
	
	/**
	 * Static, so every instance shares it and it keeps the last value copied from info; getCtkm
	 * reads it to pick the data source.
	 */
	public static boolean runOnline;
	ProgressDialog progDialog = null;
	WebView webview = null;
	
	private static final String TAG = "CtkmActivity==>";
	
	MainInfo info;
	GetCtkm ctkmList;
	Button backBtn;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chuongtrinhkhuyenmai);
        
        try{
    		Bundle bundle = getIntent().getExtras();
    		info = (MainInfo) bundle.getSerializable("info");
    		
    		runOnline = info.runOnline;
    	}catch (Exception ex) {
    		Log.d("CtkmActivity.onCreate", "Exception Message = " + ex.getMessage());
    	}
    	
    	// finish() does not stop onCreate, so it returns here before getCtkmActivity reads
    	// info.npp.
    	if (info == null){
    		MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
    		finish();
    		return;
    	}
    	
    	webview = (WebView) findViewById(R.id.webview);
        
        backBtn = (Button)findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		
		getCtkmActivity(); // lấy toàn bộ ctkm ở nền rồi dựng giao diện
    }
	
	 /**
	  * Builds one row per entry by indexing six parallel arrays from 0 to getSize()-1, so each
	  * array must hold at least that many entries. A null entry prints as "null" through
	  * String.valueOf, and htmlEncode shows any markup in the data as text. For example, two
	  * entries give two <tr> elements with six <td> cells each.
	  */
	 public void TaoGiaoDien(){
	    	try {
	    		
	    		String scheme[] = ctkmList.getScheme();
	    		String diengiai[] = ctkmList.getDiengiai();
	    		String tungay[] = ctkmList.getTungay();
	    		String denngay[] = ctkmList.getDenngay();
	    		String ngansach[] = ctkmList.getNgansach();
	    		String dadung[] = ctkmList.getDadung();
	    		
	    		String result ="";
		    	for (int i = 0; i < ctkmList.getSize(); i++){
		    		result = result +
		    				"<tr>" +
		    				" <td>" + TextUtils.htmlEncode(String.valueOf(scheme[i])) + "</td>" +
		    				" <td>" + TextUtils.htmlEncode(String.valueOf(diengiai[i])) + "</td>" +
		    				" <td>" + TextUtils.htmlEncode(String.valueOf(tungay[i])) + "</td>" + 
		    				" <td>" + TextUtils.htmlEncode(String.valueOf(denngay[i])) + "</td>" + 
		    				" <td>" + TextUtils.htmlEncode(String.valueOf(ngansach[i])) + "</td>" + 
		    				" <td>" + TextUtils.htmlEncode(String.valueOf(dadung[i])) + "</td></tr>";
		    	}
		    	
				// The template is read whole into a buffer sized by available() and decoded with
				// the platform default charset; the rows appear only if it contains the
				// ___KHUYENMAI____ marker.
				InputStream in = getAssets().open("ChuongTrinhKhuyenMai.htm");
				int size = in.available();
				byte[] buffer = new byte[size];
				in.read(buffer);
				in.close();
				String text = new String(buffer);
				
				// replace inserts the row text literally, so a '$' or '\' in it is kept as it is.
				text = text.replace("___KHUYENMAI____", result);
				
				webview.getSettings().setJavaScriptEnabled(true);
				webview.getSettings().setSupportZoom(true);
				webview.getSettings().setBuiltInZoomControls(true);
				webview.getSettings().setUseWideViewPort(true);
	            webview.getSettings().setLoadWithOverviewMode(true);
	            // Scale 1 together with wide viewport and overview mode opens the page zoomed out
	            // to its full width, and pinch zoom stays available.
	            webview.setInitialScale(1);
				
	            webview.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
					
			} catch (IOException e) {
				// On a read failure only this log line is written, and the WebView keeps what it
				// showed before.
				Log.d("CtkmActivity", "TaoGiaoDien: FALSE");					
			}
	    }
	 
	 /**
	  * Runs on the AsyncTask's background thread. It replaces ctkmList with a new GetCtkm and
	  * fills it with getAll when runOnline is true, otherwise with getAll_Offline using this
	  * activity as context.
	  */
	 private void getCtkm() {
 		ctkmList = new GetCtkm();
 		
 		Log.d(TAG, "getCtkm: running " + runOnline);
 		
 		if (runOnline == true){ // chay online
 			Log.d("CtkmActivity", "Online mode");
 			ctkmList.getAll(info);
 		} else {
 			Log.d("CtkmActivity", "Offline mode");
 			ctkmList.getAll_Offline(this, info);
 		}
 		
 		Log.d("CtkmActivity", "onCreate: ctkmList.size = " + ctkmList.getSize());	
     }
	 
	 /**
	  * Converts dip to pixels, for example 10 dip at density 2.0 gives 20 px.
	  */
	 public float dip2px(float value) {
			DisplayMetrics d = getResources().getDisplayMetrics();
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
					d);
	}
		
	private void getCtkmActivity() {
		// Dereferences info.npp, which relies on the early return in onCreate when info is null.
		Log.d(TAG, "getCtkmActivity: " + info.npp.getId());
		new AscTaskKiemTra(0).execute();
	}
	
  /**
   * Only action 0 does any work; any other value makes doInBackground a no-op.
   */
  private class AscTaskKiemTra extends AsyncTask<Void, Void, Void> {
    	
  	int action;
  	public AscTaskKiemTra(int action) {
  		this.action = action;
  	}
  	
  	
		@Override
		protected Void doInBackground(Void... params) {
			if (action == 0)
			{	
				getCtkm();				
			}
				
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Model.showDialog(CtkmActivity.this, "Xử lý...","Kết nối đến server, vui lòng đợi...", false);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Runs on the UI thread after getCtkm has returned, so ctkmList is already filled when
			// TaoGiaoDien reads it.
			Model.closeDialog();
			
			if (ctkmList != null || ctkmList.getSize() > 0) {
				TaoGiaoDien();
			}					
		}
	}
}
