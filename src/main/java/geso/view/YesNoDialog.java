/*
 * Builds a small confirmation dialog sized to its content, showing a title, a text field prefilled
 * with the given text, and two buttons labelled by the caller. The dialog and both buttons are
 * public, so the caller attaches the submit action and shows the dialog itself.
 */
package geso.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import geso.best.pdaichnhannew.R;

public class YesNoDialog {

	Activity activity;
	public Dialog dialog;
	public Button backBtn;
	public Button btnSubmit;
	EditText txtText;
	
	public YesNoDialog(Activity activity, String title, String text, String saveTitle, String backTitle, boolean isClose ){
		this.activity = activity;
		dialog = new Dialog(this.activity);
		dialog.setContentView(R.layout.yesnodialog);	
		backBtn = (Button)dialog.findViewById(R.id.btnBack);
		backBtn.setText(backTitle);
		// With isClose false, the back button gets no listener here, so the caller has to set one
		// through backBtn.
		if(isClose){
			backBtn.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}	
			});
		}
		
		btnSubmit = (Button)dialog.findViewById(R.id.btnSubmit);
		btnSubmit.setText(saveTitle);
		txtText = (EditText)dialog.findViewById(R.id.txtText);
		txtText.setText(text);
		
		// The size is set after the content view, so the window wraps the inflated layout.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(dialog.getWindow().getAttributes());
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
		
		dialog.setTitle(title);
		
	}
	
	
	public Dialog getDialog(){
		return dialog;
	}
}
