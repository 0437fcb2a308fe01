/*
 * Edits two flags stored in the private file `conf.inf` as the text `x;y`. Here `x` comes from
 * `chkSuDungKho` and `y` from `chkHtspdh`, and each is "1" or "0". `onCreate` reads the file to
 * set the checkboxes. The save button writes both flags back, shows a toast and closes the screen.
 */
package geso.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import geso.best.pdaichnhannew.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class SettingActivity extends Activity {
	EditText editServer = null;
	EditText editDdkdId = null;
	EditText editNppId = null;
	EditText editKhoangCach = null;
	Button btnQuayLai=null;
	Button btnCauHinh=null;
	CheckBox chkSuDungKho;
	CheckBox chkOffline;
	CheckBox chkHtspdh;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
			
		chkSuDungKho = (CheckBox)findViewById(R.id.chkSuDungKho);
		chkHtspdh= (CheckBox)findViewById(R.id.chkHtspdh);
		btnQuayLai = (Button)findViewById(R.id.btnQuayLai);
		btnQuayLai.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});
		
		// On a first run the file does not exist, so opening it throws, the exception is caught
		// and both checkboxes keep their layout defaults.
		try {
			FileInputStream fis = openFileInput("conf.inf");
			
			InputStreamReader isr = new InputStreamReader(fis);
			char[] inputBuffer = new char[100];
			String data = "";

			// fill the Buffer with data from the file
			int n;
			// Reads in 100-character chunks until `read` returns -1, appending only the `n`
			// characters actually read each time.
			while ((n = isr.read(inputBuffer)) > 0) {
				data += String.copyValueOf(inputBuffer, 0, n);
			}

			if (data.length() > 0) {
				// For example, "1;0" checks `chkSuDungKho` and unchecks `chkHtspdh`. A file with
				// only one field sets the first box, then throws on `dataArr[1]` and leaves the
				// second box at its default.
				String[] dataArr = data.split(";");
				if(dataArr[0].equals("1"))
				{
					chkSuDungKho.setChecked(true);
				}else
				{
					chkSuDungKho.setChecked(false);
				}
				if(dataArr[1].equals("1"))
				{
					chkHtspdh.setChecked(true);
				}else
				{
					chkHtspdh.setChecked(false);
				}
				
			}

		} catch (Exception e) {

		}
		btnCauHinh=(Button)findViewById(R.id.btnCauHinh);
		btnCauHinh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String data="";
				if (chkSuDungKho.isChecked())
					data += "1";
				else
					data += "0";
				// The semicolon matches the `split(";")` used when reading, so field order must
				// stay the same in both places.
				data += ";";

				
				if (chkHtspdh.isChecked())
					data += "1";
				else
					data += "0";
				try {
					// Opening without append mode truncates the file, so each save replaces the
					// whole content.
					FileOutputStream fos = openFileOutput("conf.inf", Activity.MODE_WORLD_READABLE);
					OutputStreamWriter osw = new OutputStreamWriter(fos);
					osw.write(data);
					osw.flush();
					osw.close();
					Toast.makeText(SettingActivity.this,"Cập nhật thông tin cấu hình thành công", Toast.LENGTH_LONG).show();
					// The screen closes only after a successful write; on an `IOException` it
					// stays open and shows no toast.
					SettingActivity.this.finish();
				} catch (IOException ioe) {
				}
			}
		});

	}
	
}
