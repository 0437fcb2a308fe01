/*
 * Shows a full-screen dialog holding a WebView and a back button. ShowData loads the
 * BaoCaoDialog.htm asset, puts the given content in place of its placeholder, and renders the
 * result. Construct the dialog first, call ShowData, then show it through getDialog().
 */
package geso.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import geso.best.pdaichnhannew.R;

import java.io.InputStream;

public class BaoCaoDialog
{
	WebView webview = null;
	public Button btnApprove;
	public Button backBtn;
	
	Activity activity;
	Dialog dialog;
	
	public BaoCaoDialog(Activity activity,String title)
	{
		
		this.activity = activity;
		this.dialog = new Dialog(this.activity); 
		this.dialog.setContentView(R.layout.baocaodialog);
		this.backBtn = (Button) dialog.findViewById(R.id.btnBack);
		this.btnApprove=(Button) dialog.findViewById(R.id.btnApprove);
		// The back button only dismisses the dialog; btnApprove gets no listener here.
		this.backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		this.dialog.setTitle(title);
		
		//set display
		this.activity.getWindowManager().getDefaultDisplay();
		// Copies the current window attributes so that only width and height change, both to fill
		// the parent.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(dialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
		layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
		dialog.getWindow().setAttributes(layoutParams);
		
		webview = (WebView) dialog.findViewById(R.id.webview);
		// A 40 percent initial scale with a wide viewport lets a wide report fit the screen at
		// first.
		webview.setInitialScale(40);
		webview.getSettings().setUseWideViewPort(true);
	}
	
	public Dialog getDialog(){return this.dialog;}
	
	public void ShowData(String content)
	{
		try
		{
			InputStream is = (dialog.getContext().getAssets().open("BaoCaoDialog.htm"));
			// The buffer is sized from available() and filled with a single read.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer); is.close();
			// Decoded with the platform default charset.
			String head = new String(buffer);
			
			// Every placeholder occurrence is replaced with the raw content, which is inserted as
			// HTML and not escaped.
			head = head.replace("____CONTENT____", content);
			
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setSupportZoom(true);
			// Loaded with a null base URL; any failure above is only printed.
			webview.loadDataWithBaseURL(null, head, "text/html", "utf-8", null);
		}
		catch(Exception ex){ex.printStackTrace();}
	}
}
