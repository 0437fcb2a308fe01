/*
 * Lists entries from the static MainActivity.tbhList and dstbhList as read-only cells in a
 * TableLayout. The spinner holds a "Chọn tuyến" prompt at index 0 followed by the route names.
 * Index 0 shows the rows of type "1" under the title "Tên tuyến". Index p shows the type "0" rows
 * whose id equals the id of route p-1, under the title "Tên khách hàng". TaoGiaoDien clears and
 * rebuilds the table on each change, and FormatNumber formats the two numeric columns.
 */
package geso.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;
import geso.model.Tuyenbanhang;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DoanhSoTuyenActivity extends Activity {
	
	Button backBtn;
	ArrayAdapter<String> tbhAdapter = null; 
	Spinner tbh = null;
	TableLayout  tbHeader = null;
	TableLayout  tbContent = null;
	TextView hdTen = null;
	TextView hdTbThangTruoc = null;
	TextView hdTbThangNay = null;
	
	List<Tuyenbanhang> ListTBH = new ArrayList<Tuyenbanhang>();
	List<Tuyenbanhang> dstbhList = new ArrayList<Tuyenbanhang>();
	/**
	 * Static, so all instances share it; onCreate resets it to 0 and the listener stores the
	 * selected spinner index.
	 */
	private static int pos = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doanhsotuyen);
		
		tbh = (Spinner) findViewById(R.id.dstbh);
		
		tbHeader = (TableLayout) findViewById(R.id.dstbhheader);
		tbContent = (TableLayout) findViewById(R.id.dstbhcontent);
		
		hdTen = (TextView) findViewById(R.id.dstColumTen);
		hdTbThangTruoc = (TextView) findViewById(R.id.dstColumTBThangTruoc);
		hdTbThangNay = (TextView) findViewById(R.id.dstColumTBThangNay);
		
		pos = 0;
		
		ListTBH = MainActivity.tbhList;
    	// Has one slot more than the route list, for the prompt at index 0; an empty tbhList
    	// leaves only the prompt.
    	String[] arrayTbhList = new String[ListTBH.size() + 1];
    	
    	arrayTbhList[0] = "Chọn tuyến";
    	
		for(int i = 0; i < ListTBH.size(); i++) {
			Tuyenbanhang tbh = ListTBH.get(i);
			arrayTbhList[i + 1] = tbh.getTen();
		}
		
		tbhAdapter = new ArrayAdapter<String>(DoanhSoTuyenActivity.this, android.R.layout.simple_spinner_item, arrayTbhList);
		tbhAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tbh.setAdapter(tbhAdapter);
		
		dstbhList = MainActivity.dstbhList;
		// Draws the type "1" rows before the user makes any selection.
		TaoGiaoDien(dstbhList, "");
		
	tbh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
			pos = position;
				
				if (pos > 0){
					hdTen.setText("Tên khách hàng");
					// Position p maps to ListTBH.get(p-1), so position 1 is the first route.
					TaoGiaoDien(dstbhList, ListTBH.get(pos - 1).getId());
				} else {
					hdTen.setText("Tên tuyến");
					TaoGiaoDien(dstbhList, "");
				}	
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			pos = 0;
		}
	});
	
	backBtn = (Button)findViewById(R.id.btnBack);
	backBtn.setOnClickListener(new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			finish();
	  	}
	});	
}
	
	/**
	 * An empty id selects the rows of type "1". A non-empty id selects the type "0" rows whose
	 * getId() equals it, so rows of any other type never appear. Each row gets three disabled
	 * EditTexts of width 160, 120 and 120.
	 */
	public void TaoGiaoDien(List<Tuyenbanhang> dstbhList, String id){
		
		tbContent.removeAllViews();
		
		for(int i = 0; i < dstbhList.size(); i++) {
			Tuyenbanhang dstbh = dstbhList.get(i);
			String type = dstbh.getType();
			
			if (id.length() <= 0){
				if (type.equals("1")){
					//add column1 (ten)
					TableRow thanhloc = new TableRow(this);
					
					EditText thanhten = new EditText(this);
					thanhten.setWidth(160);
					thanhten.setEnabled(false);
					thanhten.setTextSize(13);
					thanhten.setText(dstbh.getTen());
					thanhten.setTextColor(Color.BLACK) ;
					
					EditText thanhtbThangtruoc = new EditText(this);
					thanhtbThangtruoc.setWidth(120);
					thanhtbThangtruoc.setEnabled(false);
					thanhtbThangtruoc.setTextSize(13);
					String tbThangTruocStr = dstbh.getDstbThangTruoc();
					// The exact string "0" is shown unchanged. Any other value goes through
					// Double.parseDouble, so a non-numeric value throws NumberFormatException and
					// stops the rebuild partway.
					if (tbThangTruocStr.equals("0")){
						thanhtbThangtruoc.setText(tbThangTruocStr);
					} else {
						thanhtbThangtruoc.setText(FormatNumber(Double.parseDouble(tbThangTruocStr), 0));
					}
					thanhtbThangtruoc.setTextColor(Color.BLACK) ;
					
					EditText thanhtbthangnay = new EditText(this);
					thanhtbthangnay.setWidth(120);
					thanhtbthangnay.setTextColor(Color.BLACK);
					thanhtbthangnay.setEnabled(false);
					thanhtbthangnay.setTextSize(13);
					String tbThangNayStr = dstbh.getDstbThangNay();
					if (tbThangNayStr.equals("0")){
						thanhtbthangnay.setText(tbThangNayStr);
					} else {
						thanhtbthangnay.setText(FormatNumber(Double.parseDouble(tbThangNayStr), 0));
					}
					
					//add cot
					thanhloc.addView(thanhten);
					thanhloc.addView(thanhtbThangtruoc);
					thanhloc.addView(thanhtbthangnay);
					tbContent.addView(thanhloc);
				}
			} else {
				// Uses the same cell layout as the type "1" branch, applied to the rows of the
				// chosen route.
				if (type.equals("0")){
					if (dstbh.getId().equals(id)){
						//add column1 (ten)
						TableRow thanhloc = new TableRow(this);
						
						EditText thanhten = new EditText(this);
						thanhten.setWidth(160);
						thanhten.setEnabled(false);
						thanhten.setTextSize(13);
						thanhten.setText(dstbh.getTen());
						thanhten.setTextColor(Color.BLACK) ;
						
						EditText thanhtbThangtruoc = new EditText(this);
						thanhtbThangtruoc.setWidth(120);
						thanhtbThangtruoc.setEnabled(false);
						thanhtbThangtruoc.setTextSize(13);
						String tbThangTruocStr = dstbh.getDstbThangTruoc();
						if (tbThangTruocStr.equals("0")){
							thanhtbThangtruoc.setText(tbThangTruocStr);
						} else {
							thanhtbThangtruoc.setText(FormatNumber(Double.parseDouble(tbThangTruocStr), 0));
						}
						thanhtbThangtruoc.setTextColor(Color.BLACK) ;
						
						EditText thanhtbthangnay = new EditText(this);
						thanhtbthangnay.setWidth(120);
						thanhtbthangnay.setTextColor(Color.BLACK);
						thanhtbthangnay.setEnabled(false);
						thanhtbthangnay.setTextSize(13);
						String tbThangNayStr = dstbh.getDstbThangNay();
						if (tbThangNayStr.equals("0")){
							thanhtbthangnay.setText(tbThangNayStr);
						} else {
							thanhtbthangnay.setText(FormatNumber(Double.parseDouble(tbThangNayStr), 0));
						}
						
						//add cot
						thanhloc.addView(thanhten);
						thanhloc.addView(thanhtbThangtruoc);
						thanhloc.addView(thanhtbthangnay);
						tbContent.addView(thanhloc);
					}
				}
			}
		}
		tbContent.refreshDrawableState();
	}
	
	/**
	 * Builds a DecimalFormat pattern with dec zeros after the point, then turns grouping commas
	 * into dots. Traced in a locale with comma grouping and a dot decimal: 1234567 with dec 0
	 * gives "1,234,567", then "1.234.567". With dec 2, 1234.5 gives "1,234.50", then "1.234.50",
	 * and the dot before the decimals becomes a comma: "1.234,50".
	 */
	private String FormatNumber(double d, int dec){
		String pattern = "#,###,###";
		if (dec >= 1){
			pattern += ".";
		}
		
		for (int i = 0; i < dec; i++){
			pattern += "0";
		}
		
		DecimalFormat formatter = new DecimalFormat(pattern);
		String output = formatter.format(d);
		
		String result;

		if (d > 999){
			result = output.replaceAll(",", ".");
			if (dec > 0){
				result = result.substring(0, result.length() - (dec + 1)) + "," + result.substring(result.length() - dec);
			}
		} else {
			// For values up to 999 only the dot swap runs, so with dec 2, 12.5 stays "12.50" with
			// a dot as the decimal sign.
			result = output.replaceAll(",", ".");
		}
		
		// A short result gets a leading zero. With dec 2, 0.5 formats as ".50" and becomes "0.50";
		// with dec 0, a single digit such as 5 becomes "05".
		if (result.length() <= dec + 1){
			result = "0" + result;
		}
		
		return result;		
	}
}
