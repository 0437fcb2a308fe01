/*
 * Shows a list of strings in a dialog with a back button that dismisses it. The constructor
 * inflates the layout, sizes the window to its content and binds the strings through an
 * ArrayAdapter. Callers show the dialog through getDialog, and can reach the list through the
 * public listView1 field.
 */
package geso.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;

import java.util.List;

public class ListViewDialog {

	Dialog dialog;
	Activity activity;
	public ListView	listView1	= null;
	TextView textTitle;
	Button backBtn;
	List<String> value;
	
	public ListViewDialog(Activity activity,String title, List<String> values) {
		this.activity = activity;
		dialog = new Dialog(activity);
		value = values;
		dialog.setContentView(R.layout.listviewdialog);	
		
		backBtn = (Button) dialog.findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});	
		
		dialog.setTitle(title);
		Display display = activity.getWindowManager().getDefaultDisplay();
		int dialogWidth = display.getWidth(); // Display Width
		int dialogHeight = display.getHeight(); // Display Height
		
		WindowManager.LayoutParams windowparams = new WindowManager.LayoutParams();
	    windowparams.copyFrom(dialog.getWindow().getAttributes());	    
	    
	    // Both dimensions wrap the content, so the dialog grows with its title and list instead of
	    // filling the screen.
	    windowparams.width = WindowManager.LayoutParams.WRAP_CONTENT;
	    windowparams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    dialog.getWindow().setAttributes(windowparams);	
		
		listView1 = (ListView) dialog.findViewById(R.id.listView1);
		// Each string is shown as-is in the platform's one-line item layout, in its text1 view, in
		// the order of the list passed in.
		ArrayAdapter<String> adapterValue = new ArrayAdapter<String>(dialog.getContext(), android.R.layout.simple_list_item_1,android.R.id.text1, value);
		listView1.setAdapter(adapterValue);
		// A transparent cache colour hint stops the list from drawing a solid background
		// while it scrolls.
		listView1.setCacheColorHint(Color.TRANSPARENT);
	}

	public Dialog getDialog() {
		return dialog;
	}
}
