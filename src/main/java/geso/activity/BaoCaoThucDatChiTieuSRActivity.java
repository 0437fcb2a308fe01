/*
 * Shows a sales rep's target-versus-actual report for a chosen month and year inside a WebView.
 * onCreate reads MainInfo from the intent, seeds the month and year from today's date, and wires
 * two spinners whose changes call TaiThongTinKpiSR. That method shows a progress dialog and runs
 * getChiTieuSR on a worker thread, which fills chitieuList for years before 2014 or
 * chitieu2014List from 2014 on. It then signals handler, which renders on the UI thread by filling
 * an HTML asset template. namInt picks the branch in both the fetch and the render, so it must
 * already hold the chosen year when a load starts.
 */
package geso.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.ChiTieu;
import geso.model.ChiTieuSR2014;
import geso.model.Model;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaoCaoThucDatChiTieuSRActivity extends Activity {
	ArrayAdapter<String> kpiList = null;
	Spinner spKpi = null;
	public String[] chitieuList = new String[] {};
	public List<ChiTieuSR2014> chitieu2014List = new ArrayList<ChiTieuSR2014>();
	String onam = "";
	String thang = "";
	String nam = "";
	int namInt=0;
	int thangInt =0;
	Button backBtn = null;
	Spinner spThang = null;
	Spinner spNam = null;
	WebView webview = null;
	ProgressDialog kpiDialog = null;
	int pos = -1;
	MainInfo info = null;
	/**
	 * Copied from info in onCreate; getChiTieuSR reads info.runOnline directly rather than this
	 * field.
	 */
	static boolean runOnline;
	public static final String ENCODING = "utf-8";
	public static final String MIME = "text/html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.kpidbh);
		try {
			Bundle bundle = getIntent().getExtras();
			// With no extras or no "info" entry, the exception is caught and info stays null,
			// which the check below handles.
			this.info = (MainInfo) bundle.getSerializable("info");
			runOnline = info.runOnline;
		} catch (Exception e) {
			Log.d("DonHangListActivity.onCreate", "Exception Message = "
					+ e.getMessage());
		}
		if ( info == null ){
			// Leaves an error text in MainActivity.message and closes before any view is wired.
			MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
			finish();
			return;
		}
		
		
		this.thang = this.getMonthFormat();
		this.nam  = this.onam = this.getYearFormat();
		
		// Month text from getMonthFormat has a leading zero, e.g. "03" becomes 3; if parsing fails
		// the int fields stay 0.
		try { this.thangInt = (int) Math.round( Double.parseDouble(thang) ); } catch(Exception ex){}
		try { this.namInt= (int) Math.round( Double.parseDouble(nam) ); } catch(Exception ex){}
		
		this.spThang = (Spinner) findViewById(R.id.spThang);
		this.spNam = (Spinner) findViewById(R.id.spNam);
		
		String[] monthList = new String[]{"Tháng 1", "Tháng 2", "Tháng 3","Tháng 4", "Tháng 5","Tháng 6",
				"Tháng 7","Tháng 8","Tháng 9","Tháng 10","Tháng 11","Tháng 12"
		};

		String strYearList = "";
		for (int i = (Integer.parseInt(this.onam) - 1); i <= (Integer.parseInt(this.onam) + 1); i++) {
			if (i == (Integer.parseInt(this.onam) - 1))
				strYearList += "Năm " + Integer.toString(i);
			else
				strYearList += ',' + "Năm " + Integer.toString(i);
		}
		
		//Tao Adapter cho spThang
		ArrayAdapter mMonth = new ArrayAdapter(BaoCaoThucDatChiTieuSRActivity.this,
				android.R.layout.simple_spinner_item, monthList);
		mMonth
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spThang.setAdapter(mMonth);
		spThang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// Reloads only when the picked month differs from the loaded one. For example,
				// when thang is "03" and position 2 is selected, 3 equals 2 + 1, so the selection
				// made in onCreate does not trigger a second load.
				if (Integer.parseInt( BaoCaoThucDatChiTieuSRActivity.this.thang) != arg2 + 1) {
					BaoCaoThucDatChiTieuSRActivity.this.thangInt = arg2+ 1;
					BaoCaoThucDatChiTieuSRActivity.this.thang = "" + BaoCaoThucDatChiTieuSRActivity.this.thangInt;
					
					// Passes the current year along with the new month, so the fetch uses both
					// selections.
					BaoCaoThucDatChiTieuSRActivity.this.TaiThongTinKpiSR(BaoCaoThucDatChiTieuSRActivity.this.thang, BaoCaoThucDatChiTieuSRActivity.this.nam);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		// getYear counts from 1900, so the list runs from next year down. In a given year Y,
		// position 0 is Y+1, position 1 is Y, and position 8 is Y-7. The listener below relies on
		// this order.
		Date d = new Date();
		String[] tmp = new String[9];
		for (int i = 0; i < 9; i++) {
			tmp[i] = "Năm " + (1900 + d.getYear() + 1 - i);
		}
		
		//Tao Adapter cho spNam
		ArrayAdapter mYear = new ArrayAdapter(BaoCaoThucDatChiTieuSRActivity.this,
				android.R.layout.simple_spinner_item, tmp);
		mYear
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spNam.setAdapter(mYear);
		spNam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// Item arg2 holds the year (current year + 1 - arg2)
				if (Integer.parseInt(BaoCaoThucDatChiTieuSRActivity.this.nam) != Integer
						.parseInt(BaoCaoThucDatChiTieuSRActivity.this.getYearFormat()) + 1
								- arg2) {
					
					// Turns the position back into a year using the same formula, e.g. position 3
					// in year Y gives Y-2.
					BaoCaoThucDatChiTieuSRActivity.this.namInt = Integer.parseInt(BaoCaoThucDatChiTieuSRActivity.this
									.getYearFormat()) + 1 - arg2;
					BaoCaoThucDatChiTieuSRActivity.this.nam = "" + BaoCaoThucDatChiTieuSRActivity.this.namInt;
					
					BaoCaoThucDatChiTieuSRActivity.this.TaiThongTinKpiSR(BaoCaoThucDatChiTieuSRActivity.this.thang,
							BaoCaoThucDatChiTieuSRActivity.this.nam);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		
		backBtn = (Button) this.findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		webview = (WebView) this.findViewById(R.id.webview);
		
		// Selects today's month. Its listener sees the same month and skips loading.
		spThang.setSelection( Integer.parseInt(this.thang) - 1 );
		// Position 1 is the current year, which matches nam, so this selection also triggers no
		// load.
		spNam.setSelection( 1 );
		
		
		// The only load at startup. The spinner listeners load again only when the user changes a
		// value.
		this.TaiThongTinKpiSR(this.thang, this.nam);

	}

	@SuppressLint("SetJavaScriptEnabled")
	public void TaoGiaoDien() {
		try {
			String content = "";
			// The number of values picks the layout. With 17 or more, the 2014 template and its
			// extra bonus fields are used. With 8 to 16, the older template is used. With fewer
			// than 8, content stays empty and the load below is skipped.
			if ( chitieuList.length >= 17){ //2014
				InputStream is = this.getAssets().open("BaoCaoThucDatVaChiTieuVifon2014.htm");
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				content = new String(buffer);
				
				// Only the first two values, the NPP and DDKD names, are HTML-encoded. The rest
				// are inserted into the template exactly as received.
				content = content.replace("____NPP____", TextUtils.htmlEncode(this.chitieuList[0]))
						.replace("____DDKD____", TextUtils.htmlEncode(this.chitieuList[1]))
						.replace("____SONGAYLAMVIEC____", this.chitieuList[2])
						.replace("____SONGAYTHUCTE____", this.chitieuList[3])
						.replace("____THUONGDOANHSO____", this.chitieuList[4])
						.replace("____THUONGNSP____", this.chitieuList[5])
						.replace("____THUONGKPIDH____", this.chitieuList[6])
						
						
						.replace("____CHITIEU____", this.chitieuList[7])
						.replace("____DOANHSO____", this.chitieuList[8])
						.replace("____PHANTRAM____", this.chitieuList[9])
						.replace("____BINHQUANDONHANG____",
								this.chitieuList[10])
						.replace("____BINHQUANSKU____", this.chitieuList[11])
						.replace("____NHOM____", this.chitieuList[12])
						.replace("____NHOMSALESOUT____", this.chitieuList[13])
						
						.replace("____TONGTHUONG____", this.chitieuList[14])
						.replace("____THUONGKPISKU____", this.chitieuList[15])
						.replace("____THUONGNHOMSO____", this.chitieuList[16]);
				
			}
			else if ( chitieuList.length >= 8){
				InputStream is = this.getAssets().open("BaoCaoThucDatVaChiTieuVifon.htm");
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				content = new String(buffer);
				
				content = content.replace("____NPP____", TextUtils.htmlEncode(this.chitieuList[0]))
						.replace("____DDKD____", TextUtils.htmlEncode(this.chitieuList[1]))
						.replace("____SONGAYLAMVIEC____", this.chitieuList[2])
						.replace("____SONGAYTHUCTE____", this.chitieuList[3])
						.replace("____DONHANG____", this.chitieuList[4])
						.replace("____NHIEMVU____", this.chitieuList[5])
						.replace("____NHOMSP____", this.chitieuList[6])
						.replace("____NHOMSKUOUT____", this.chitieuList[7]);
			}
				
		
			// This guard matches the lowest template branch, so a short array never sends an empty
			// page to the WebView.
			if ( chitieuList.length >= 8){
				WebSettings webSettings = webview.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setSupportZoom(true);
				webview.loadDataWithBaseURL(null, content, MIME, ENCODING, null);
			}
			
		} catch (IOException e) {
			Log.d("KpiVifonActivity", "TaoGiaoDien: FALSE");
		}
	}
	
	public void TaoGiaoDien2014() {
		try {
			String content = "", row = "";
			String header ="<tr> " +
							"<th>NPP</th> " +
							"<th>ĐDKD</th> " +	 
							"<th>TỔNG THƯỞNG</th> " +
							"<th>THƯỞNG SEC</th> " +
							"<th>THƯỞNG SL BÁN RA</th> " +
							"<th>THƯỞNG SỐ ĐH</th> " +
							"<th>THƯỞNG SKU</th> " +
							"<th>THƯỞNG SKUOUT</th> " +
							"<th>BÌNH QUÂN SĐH</th> " +
							"<th>BÌNH QUÂN SKU</th> " +
							"<th>CT SALESOUT</th> " +
							"<th>TĐ SALESOUT</th> " +
							"<th>% SALESOUT</th>";
			
			// 13 is the number of fixed th cells above. The SKU group columns of the first item
			// are added to it. For example, 3 out and 2 in columns give 18, which is used as the
			// colspan of the no-data row.
			int size = 0, headerColspan = 13;
			if ( this.chitieu2014List != null && this.chitieu2014List.size() > 0 ){
				
				headerColspan = headerColspan +
								this.chitieu2014List.get(0).numColsOuts +
								this.chitieu2014List.get(0).numColsIns  ;
				
				// The extra headers come from the first item only. Each row then appends its own
				// contentOuts and contentIns cells, so every item is expected to carry the same
				// column layout.
				header = header +
						 this.chitieu2014List.get(0).headerSKUOuts +
						 this.chitieu2014List.get(0).headerSKUIns   ;
			
				for(int i =0; i < chitieu2014List.size(); i++){
					final ChiTieuSR2014 ct = this.chitieu2014List.get(i);
					// Null entries are skipped and are not counted in size.
					if ( ct != null ){	
						row = row + "<tr> "+
									"<td>"+TextUtils.htmlEncode(String.valueOf(ct.ma))+"</td> " +
									"<td>"+TextUtils.htmlEncode(String.valueOf(ct.ten))+"</td> " +
									"<td>" + Model.dfInt.format( ct.tongthuong ) + "</td> " +
									"<td>" + Model.dfInt.format( ct.thuongSec  ) + "</td> " +
									"<td>" + Model.dfInt.format( ct.thuongnsp  ) + "</td> " +
									"<td>" + Model.dfInt.format( ct.thuongkpidh) + "</td> " +
									"<td>" + Model.dfInt.format( ct.thuongkpisku)+ "</td> " +
									"<td>" + Model.dfInt.format( ct.thuongnhomso)+ "</td> " +
									"<td>" + Model.dfInt.format( ct.binhquandonhang)+ "</td> " +
									"<td>" + Model.dfInt.format( ct.binhquansku ) + "</td> " +
									"<td>" + Model.dfInt.format( ct.chitieuSec  ) + "</td> " +
									"<td>" + Model.dfInt.format( ct.doanhsoSec  ) + "</td> " +
									"<td>" + Model.dfInt.format( ct.phantramSec ) + "</td>";
						for(int j=0; j< ct.contentOuts.size(); j++)
							row = row + ct.contentOuts.get(j);
						
						for(int j=0; j< ct.contentIns.size();  j++)
							row = row + ct.contentIns.get(j);
							
						row = row + "</tr>";
						
						size++;
					}
				}
			}
			header  = header + "</tr>";
			// size is 0 when the list is null, empty or holds only nulls. In that case a single
			// row spanning every column reports that no data exists for the period.
			row = size == 0 ?
					row + "<tr>    <td colspan=\""+headerColspan+"\">" +
					  "KHÔNG CÓ DỮ LIỆU TRONG THỜI GIAN NÀY!</td></tr>"
					: row;
			
			
			
			// Uses the same 2014 asset as TaoGiaoDien, but here the whole table goes into
			// ____CONTENT____.
			content = getFileContent("BaoCaoThucDatVaChiTieuVifon2014.htm");
			content = content.replace("____CONTENT____", header + row);
							 		
			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webview.loadDataWithBaseURL(null, content, MIME, ENCODING, null);
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("BaoCaoThucHienChiTieuActivity", "TaoGiaoDien: FALSE");
		}
	}



	/**
	 * The 2014 path ignores these parameters and uses thangInt and namInt instead. Callers
	 * therefore update those fields before calling.
	 */
	public void TaiThongTinKpiSR(final String thang, final String nam) {
		// Closes a dialog left from an earlier load so the new one replaces it.
		if (kpiDialog != null) {
			kpiDialog.dismiss();
		}

		// Indeterminate and cancelable. Cancelling hides the dialog but does not stop the worker
		// thread.
		kpiDialog = ProgressDialog
				.show(this, "Xử lý...",
						"Đang tải thông tin chỉ tiêu, vui lòng đợi...", true,
						true);
		Thread workThread = new Thread() {
			public void run() {
				getChiTieuSR(thang, nam);
				// Sent after the fetch returns, so handler always reads the lists this thread has
				// just assigned.
				handler.sendEmptyMessage(0);
			}
		};
		workThread.start();
	}

	private void getChiTieuSR(String thang, String nam) {
		// Before 2014, the string month and year go to ChiTieu.getAllVifon. Offline gives an empty
		// array, which makes handler show the retry alert. From 2014 on, offline gives an empty
		// list, which renders the no-data row.
		if ( namInt < 2014 ){
			ChiTieu chitieu = new ChiTieu();
			this.chitieuList = info.runOnline ? chitieu.getAllVifon(info, info.nppId, info.ddkdId, thang, nam) : new String[0];
		}else{
			this.chitieu2014List = info.runOnline ? ChiTieuSR2014.thucHienChiTieuSR2014(info, thangInt, namInt): new ArrayList<ChiTieuSR2014>();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread where the WebView and dialogs may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			kpiDialog.dismiss();
			
			// Uses the same year test as getChiTieuSR to choose which list was filled and which
			// renderer to call.
			if (  namInt < 2014){
				if (chitieuList.length > 0) {
					TaoGiaoDien();
				} else {
					AlertDialog al = new AlertDialog.Builder(
							BaoCaoThucDatChiTieuSRActivity.this)
							.setIcon(0)
							.setTitle("Thông báo")
							.setPositiveButton("Ok", null)
							.setMessage(
									"Không thể tải thông tin chỉ tiêu. Vui lòng thử lại")
							.create();
					al.show();
				}
			}else{ //2014
				TaoGiaoDien2014();  
			}
		}
	};
	
	/**
	 * Returns today's date as yyyy-MM-dd in the device's default time zone.
	 */
	public String getDateTimeFormat() {
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		Date d = new Date();
		return dateformat.format(d);
	}

	/**
	 * Four-digit current year. onCreate and the year spinner listener both parse it as an integer.
	 */
	public String getYearFormat() {
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy");
		java.util.Date d = new java.util.Date();
		return dateformat.format(d).toString();
	}

	/**
	 * Two-digit month with a leading zero for January through September.
	 */
	public String getMonthFormat() {
		SimpleDateFormat dateformat = new SimpleDateFormat("MM");
		Date d = new Date();
		return dateformat.format(d).toString();
	}
	
	/**
	 * Loads a whole asset as a string with the platform default charset. An IOException goes to
	 * the caller, which in TaoGiaoDien2014 is caught and logged.
	 */
	public String getFileContent(String filename) throws IOException{
		InputStream is = this.getAssets().open(filename);
		int size = is.available();
		byte[] buffer = new byte[size];
		is.read(buffer);
		is.close();
		return new String(buffer);
		
	}
}
