/*
 * Shows a per-employee table (target, achieved, ratio, weight, score) for a chosen month and year
 * in a WebView. onCreate fills a month spinner and a year spinner and keeps the selected values in
 * tuthang and tunam. It calls LoadData once on open and again on each search tap. LoadData sends
 * ddkdId, nam and thang to the BCThucDatDSDDKD service through MyAsyncTask. The callback either
 * shows a server message with an empty table, or passes the JSON rows to TaoGiaodienTonkho, which
 * merges them into an asset template read by getFileContent.
 */
package geso.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import org.json.JSONArray;
import org.json.JSONException;
import geso.model.Model;
import geso.model.SanPham;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DailySalesReportActivity extends RootActivity
{
	private static final String TAG = "DailySalesReportActivity";
	public Button backBtn;
	WebView webview;
	private MainInfo info;
	Spinner spinnerTT = null;
	Spinner spinnerTNam = null;
	
	List<SanPham> spList = new ArrayList<SanPham>(); 
	
	ProgressDialog progDialog = null;
	int thang = 0;
	/**
	 * Holds the selected month as 1 to 12; tunam below holds the full four-digit year. The
	 * spinners update both, and LoadData reads them.
	 */
	int tuthang = 1;
	int tunam = 1;
	private boolean runOnline;
	Button btnSearch = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bc_thucdatchitieu);
		
		TextView tvTitle = (TextView) findViewById(R.id.textTitle);
	    tvTitle.setText("Báo cáo chỉ tiêu TDV");
	    
	    Display display = this.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		Date myDate = new Date();
    	// Date.getMonth is 0-based and getYear counts from 1900. In the third month, for example,
    	// tuthang is 3 and the spinner is set to index 2, "Tháng 3".
    	tuthang = myDate.getMonth() + 1 ;
    	tunam = myDate.getYear() + 1900;
    	Log.d("Select tuthang", ""+tuthang);
    	Log.d("Select tunam", ""+tunam);
    	
		String[] thang = new String[12];
		for(int i = 0; i < 12; i++)
			thang[i] = "Tháng " + (i+1);
		
		spinnerTT = (Spinner) findViewById(R.id.spinnerThang1);
		ArrayAdapter<String> adapterUTH = new ArrayAdapter<String>(DailySalesReportActivity.this, android.R.layout.simple_spinner_item, thang);
		adapterUTH.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTT.setAdapter(adapterUTH);
		spinnerTT.setSelection(tuthang-1);
			spinnerTT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1, int tt,long arg3) {
					// Spinner positions 0 to 11 map to months 1 to 12.
					tuthang = tt +1;	
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
		//tunam
		String[] tnam = new String[9];
		// If the current year is Y, the labels run from Y+1 at index 0 down to Y-7 at index 8. The
		// selection of index 1 below shows Y, which matches the initial tunam.
		for(int i = 0; i < 9; i++)
			tnam[i] = "Năm " + (myDate.getYear() + 1900 + 1 - i);
		
		spinnerTNam = (Spinner) findViewById(R.id.spinnerNam1);
		ArrayAdapter<String> adapterTN = new ArrayAdapter<String>(DailySalesReportActivity.this, android.R.layout.simple_spinner_item, tnam);
		adapterTN.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTNam.setAdapter(adapterTN);
		spinnerTNam.setSelection(1);
			spinnerTNam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1, int tn,long arg3) {
					Date myDate = new Date();
			    	// Inverts the label formula: index tn gives Y+1-tn, so index 0 is Y+1 and
			    	// index 3 is Y-2.
			    	tunam = (1900 - tn) + myDate.getYear() + 1 ;	
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
			try{
	    		Bundle bundle = getIntent().getExtras();
	    		info = (MainInfo)bundle.getSerializable("info");	    		
	    		runOnline = info.runOnline;
	    	}catch (Exception ex) {
	    		Log.d("DonHangListActivity.", "Exception Message = " + ex.getMessage());
	    	}
		// finish() does not stop onCreate, so it returns here before LoadData reads info.ddkdId.
		if (info == null)
	    	{
	    		MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
	    		finish();
	    		return;
	    	}
		
		webview = (WebView) findViewById(R.id.webview);
			
		backBtn = (Button) findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View arg0) 
			{
				finish();
			}
	    });
		
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 LoadData(tuthang, tunam);
			}
		});
		// Loads the current month once on open; after that, data loads only on a btnSearch tap,
		// not on a spinner change.
		LoadData(tuthang, tunam);
	}
	
	/**
	 * Returns "nam-MM" with the month padded to two digits: (3, Y) gives "Y-03" and (11, Y) gives
	 * "Y-11".
	 */
	public String toThang(int thang, int nam){
		String chuoi = "";
		String sThang="" ;
		String sNam="" ;
		if(thang>9){
			sThang=thang+"";
		}else{
			sThang="0"+thang;
		}
		
		sNam=nam+"";
		chuoi = sNam+"-"+sThang;
		return chuoi;
	}
	
	public void LoadData(int tt,int nam) {
		// LinkedHashMap keeps the parameters in insertion order: ddkdId, nam, thang.
		Map<String, Object> rawParams = new LinkedHashMap<String, Object>();
    	rawParams.put("ddkdId", info.ddkdId);
    	rawParams.put("nam", nam);
    	rawParams.put("thang", tt);	
    	
		MyAsyncTask asyncTask = new MyAsyncTask(
				info,rawParams,
				"BCThucDatDSDDKD", true,
				DailySalesReportActivity.this);
	
		asyncTask.setOnResultsListener(new GetResponse() {
			@Override
			public void getData(String data, boolean result) {
				Log.d("Response", "----------" + data);
				
				// When result is false, nothing is redrawn and the previous table stays.
				if (result){
					try {
						JSONArray myArray = new JSONArray(data);
						try {
							// A message reply is recognised by its first object carrying MSG and
							// RESULT, which are stored in LoginActivity's static fields. If RESULT
							// is "0", the message is shown and an empty table is drawn; any other
							// RESULT leaves the view unchanged.
							LoginActivity.msg = myArray.getJSONObject(0).getString("MSG");
							LoginActivity.result = myArray.getJSONObject(0).getString("RESULT"); // LOI`
		                    if (LoginActivity.result.equals("0")){
		                    	Model.ThongBao(DailySalesReportActivity.this, "Thông báo", LoginActivity.msg);
		                    	TaoGiaodienTonkho("");
		                    }
						} catch (Exception e) {
							// Reached when the first object lacks MSG or RESULT, or when the array
							// is empty. The data is then treated as report rows, so "[]" yields
							// the header row and a total of 0.
							TaoGiaodienTonkho(data);
							Log.d(TAG,"haha=====MSG" + e.toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		asyncTask.execute();
	}
	
	/**
	 * With "", the WebView is blanked and then loaded with the template holding only the header
	 * row. Otherwise each element becomes a row numbered from 1, and a last row sums diem across
	 * 6+3 = 9 columns to match the header. If an element lacks any key, getString or getDouble
	 * throws, the outer catch logs it and nothing is loaded.
	 */
	protected void TaoGiaodienTonkho(String data) {
		try {
			String allkho = "<tr>"
							+ " <th  width=\"5%\">STT</th>"
							+ " <th  width=\"11%\">Mã NV</th>"
							+ " <th width=\"12%\">TDV</th>"
							+ " <th width=\"20%\">Tên Chỉ Tiêu</th>"
							+ " <th width=\"12%\">Chỉ Tiêu</th>"
							+ " <th width=\"15%\">Thực Đạt</th>"
							+ " <th width=\"10%\">Tỉ Lệ</th>"
							+ " <th width=\"10%\">Trọng Số</th>"
							+ " <th width=\"10%\">Điểm</th>"
							+ "</tr>";
			if (data.equals("")) {
				// clearView is used below API 18; from API 18 on, about:blank is loaded instead.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
		   		 {
					webview.clearView();
		   		 }
					else
						{
						webview.loadUrl("about:blank");
			   		 }
			}else {
				JSONArray myArrayList = new JSONArray(data);
				String kho = "<tr>"
						+ " <th  width=\"5%\">STT</th>"
						+ " <th  width=\"11%\">Mã NV</th>"
						+ " <th width=\"12%\">TDV</th>"
						+ " <th width=\"20%\">Tên Chỉ Tiêu</th>"
						+ " <th width=\"12%\">Chỉ Tiêu</th>"
						+ " <th width=\"15%\">Thực Đạt</th>"
						+ " <th width=\"10%\">Tỉ Lệ</th>"
						+ " <th width=\"10%\">Trọng Số</th>"
						+ " <th width=\"10%\">Điểm</th>"
						+ "</tr>";
				int tong = 0;
				double tongDiem = 0.0;
				for (int i = 0; i < myArrayList.length(); i++) {
					tong += 1;				
					// TiLe is scaled by 100 before formatting: 0.85 is shown as Model.df2so's form
					// of 85 followed by "%".
					kho+="<tr><td style = \"text-align:left; \">"+tong+"</td>"+
								  "<td style = \"text-align:left; \">"+TextUtils.htmlEncode(myArrayList.getJSONObject(i).getString("MANV"))+"</td>"+
								  "<td style = \"text-align:left; \">"+TextUtils.htmlEncode(myArrayList.getJSONObject(i).getString("TDV"))+"</td>"+
								  "<td style = \"text-align:left; \">"+TextUtils.htmlEncode(myArrayList.getJSONObject(i).getString("TenChiTieu"))+"</td>"+
                                  "<td>"+Model.df2so.format(myArrayList.getJSONObject(i).getDouble("ChiTieu"))+"</td>"+
                                  "<td>"+Model.df2so.format(myArrayList.getJSONObject(i).getDouble("thucDat"))+"</td>"+
                                  "<td>"+(Model.df2so.format(myArrayList.getJSONObject(i).getDouble("TiLe")*100.0))+"%</td>"+
                                  "<td>"+Model.df2so.format(myArrayList.getJSONObject(i).getDouble("Trongso"))+"</td>"+
                                  "<td>"+Model.df2so.format(myArrayList.getJSONObject(i).getDouble("diem"))+"</td></tr>";
					
					// The total adds the raw diem values, not their formatted text, so it is
					// rounded only once, when printed.
					tongDiem+= myArrayList.getJSONObject(i).getDouble("diem");
				}
							
				allkho = kho;
				
				allkho += "<tr> <td colspan=\"6\">Tổng Điểm</td><td colspan=\"3\" style = \"font-weight:bold; \">"+Model.df2so.format(tongDiem)+"</td></tr>";
			}
			
			String html = getFileContent("TonHienTaiPda.htm");
			// replace keeps a '$' or '\' in the row text as it is.
			allkho = html.replace("____CONTENT____", allkho);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setSupportZoom(true);
			
			webview.loadDataWithBaseURL(null, allkho, "text/html", "utf-8",null);
			
		} catch (Exception ex) {
			ex.printStackTrace();
    		Log.d("BaoCaoLoTrinhActivity.", "Exception Message = " + ex.getMessage());
		}
	}
	
	// lay noi dung tep html tu asset
		public String getFileContent(String fileName) throws IOException {
			InputStream in = getAssets().open(fileName);
			int size = in.available();
			byte[] buffer = new byte[size];
			in.read(buffer);
			in.close();
			return new String(buffer);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ton_hien_tai_pda, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// The settings item is consumed with no action; every other item goes to the superclass.
		if (id == R.id.action_settings)
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
