/*
 * Shows a quarterly sales report per customer in a WebView, filtered by quarter, year, distributor
 * and an optional customer. onCreate wires the spinners and autocomplete so their listeners keep
 * the fields quy, tunam, nppId and khId current, then fetches the customer list and runs a first
 * search with the current quarter and year. TaiThongTin posts the filters to the
 * BaoCao_DoanhSoTrongQuy call and parses the reply into list. TaoGiaoDien then fills an HTML
 * template asset with one row per customer, while an empty result loads the BaoCaoRong.htm asset
 * instead.
 */
package geso.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;
import geso.model.BaoCaoDoanhSo;
import geso.model.FilterWithSpaceAdapter;
import geso.model.KhachHang;
import geso.model.Model;
import geso.model.NhaPhanPhoi;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BaoCaoDoanhSoTrongQuyActivity extends RootActivity 

{

	ImageView up = null;
	
	LinearLayout searchLL = null;
	TextView textTitle = null;
	Spinner spinnerTN = null;
	Spinner spinnerTT = null;
	Spinner spinnerTNam = null;
	Button btnSearch = null;
	
	/**
	 * quy and tunam hold the quarter (1 to 4) and the four-digit year sent by the next search; the
	 * spinner listeners overwrite them.
	 */
	int thang = 0;
	int quy=1;
	int tunam = 1;
	
	WebView webview=null;
	
	private static final String TAG = "BaoCaoDoanhSoTrongQuyActivity";
	
	AutoCompleteTextView autoKH= null;
	ImageButton btnRemoveSanPham= null;
	
	/**
	 * khId stays empty until a customer is picked in the autocomplete and is reset to empty by the
	 * clear button.
	 */
	String khId = "";
	Button backBtn;
	String nppId = "";
	public List<NhaPhanPhoi> nppList = new ArrayList<NhaPhanPhoi>();
	
	Spinner spinnerTbh= null;
	/**
	 * khList and myListKH are static and share indexes: entry i of myListKH is the display text of
	 * entry i of khList, which is how a picked suggestion is mapped back to a customer.
	 */
	public static List<KhachHang> khList = new ArrayList<KhachHang>();	
	
	public static List<String> myListKH = new ArrayList<String>();	
	/**
	 * Report rows from the last successful search; it stays null until a response is parsed, and
	 * TaoGiaoDien reads it.
	 */
	List<BaoCaoDoanhSo> list;

	private Handler uiLsmhCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Renders the parsed rows, or closes the progress dialog and loads the empty-report
			// asset when nothing came back.
			if ( list.size() > 0 )
			{
				TaoGiaoDien();
			}
			else
			{
				closeDialog();
				try
				{
					// The whole asset is read in one call into a buffer sized by available(), then
					// decoded with the platform default charset.
					InputStream is = getAssets().open("BaoCaoRong.htm");
					int size = is.available();
					byte[] buffer = new byte[size];
					is.read(buffer); 
					is.close();
					
					String content = new String(buffer);
					
					webview.getSettings().setJavaScriptEnabled(true);
					webview.getSettings().setSupportZoom(true);
					webview.loadDataWithBaseURL(null, content,"text/html", "utf-8", null);
				}
				catch(Exception ex)
				{
					Log.d("Chitietdonhang", "BaoCaoRong.htm: Exception Message = "+ ex.getMessage()); 
				}
			}
		}
	};

	private Handler uiLocKhCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The dialog is closed first so the notice or the suggestions are not hidden behind
			// it.
			closeDialog();
			if(BaoCaoDoanhSoTrongQuyActivity.khList != null && BaoCaoDoanhSoTrongQuyActivity.khList.size() > 0)
			{
				TaiThongTinKhachHang_TheoTuyen_autocomplete();
			}
			else
			{
				ThongBao("Thông Báo", "Không thể tải thông tin khách hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
			}
		}
	};

	/**
	 * Zero-pads the month to two digits and puts the year first, so month 3 becomes "03" and month
	 * 11 stays "11", joined as year-month.
	 */
	public String toThang(int month, int year)
	{
		String tháng = month > 9 ? month + "" : "0"+month;
		String nam = year + "";
		return nam+"-"+tháng;
	}
	
	public int getQuyHientai()
	{
		// Date.getMonth is zero-based, hence the +1; month 5 falls in the 4 to 6 range and gives
		// quarter 2.
		int thangHt=(new Date()).getMonth()+1;
		if(thangHt>=1 && thangHt<=3)
			return 1;
		else if(thangHt>=4 && thangHt<=6)
			return 2;
		else if(thangHt>=7 && thangHt<=9)
			return 3;
		else 
			return 4;
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.doanhsotrongquy);
		
		up=(ImageView) findViewById(R.id.up);
		 up.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webview.scrollTo(0, 0);
			}
		});
		
		// Tapping the title toggles the search panel between shown and gone.
		searchLL=(LinearLayout) findViewById(R.id.searchLL);
		
		textTitle=(TextView) findViewById(R.id.textTitle);
		textTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(searchLL.getVisibility()==View.GONE)
				{
					searchLL.setVisibility(View.VISIBLE);
				}
				else
					searchLL.setVisibility(View.GONE);
			}
		});
		
		webview = (WebView) findViewById(R.id.webview);
		
		backBtn = (Button) findViewById(R.id.btnBack);
    	backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	Display d = getWindowManager().getDefaultDisplay();
		// The display size is kept in fields inherited from RootActivity.
		screenWidth = d.getWidth();
		screenHeight = d.getHeight();
	
	    Date date=new Date();
		
		quy=getQuyHientai();
		// getYear counts from 1900, so adding 1900 gives the calendar year.
		tunam=date.getYear()+1900;
		
		Log.d("Select tuthang", quy+"");
		Log.d("Select tunam", tunam+"");
		
		String [] items= new String[4];
		for (int i=0; i<4; i++)
			items[i]="Quý "+ (i+1);
		
		spinnerTT = (Spinner) findViewById(R.id.spinnerThang1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
	
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
			spinnerTT.setAdapter(adapter);
		// Spinner position 0 is quarter 1, so the current quarter q is selected at q-1 and the
		// listener maps back with position+1.
		spinnerTT.setSelection(quy-1);
		spinnerTT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View v,
						int position, long id) {
					
					quy= position+1;
					
				}

				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
		
		// years from next year backwards
		String[] nItems= new String[9];
		
			for (int i=0; i<9; i++)
			{
				
				// Entry i shows year tunam+1-i, so index 0 is next year and index 1 is the current
				// year, which is why index 1 is selected below.
				nItems[i]="Năm "+(tunam+1-i);
			}
			
			spinnerTNam = (Spinner) findViewById(R.id.spinnerNam1);
			
			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, nItems);
			adapter1
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
				spinnerTNam.setAdapter(adapter1);
			spinnerTNam.setSelection(1);
			
			spinnerTNam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				

				public void onItemSelected(AdapterView<?> parent, View v,
						int arg2, long arg3) 
				{
					
					Date date=new Date();
					// Inverts the label formula: position p gives current year + 1 - p, so
					// position 1 yields the current year and position 2 the year before.
					tunam=1900-arg2+date.getYear()+1;
										
				}

				public void onNothingSelected(AdapterView<?> arg0) {

				}

			});
			
			btnSearch = (Button) findViewById(R.id.btnSearch);
			btnSearch.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) 
				{
					// The search uses whatever the listeners last stored, and hoadon is always
					// sent empty.
					TaiThongTin(quy+"", tunam+"","");
				}
			});
    	   
		nppList = new ArrayList<NhaPhanPhoi>();
		
		// Position 0 is a placeholder meaning all partners; it gets no id, so selecting it sets
		// nppId to whatever an unfilled NhaPhanPhoi returns.
		NhaPhanPhoi npp0 = new NhaPhanPhoi();
		npp0.setTen("Tất cả đối tác/chi nhánh");
		nppList.add(npp0);
		
		nppList.addAll(this.info.nppList) ;
		
		// Labels are built from nppList in the same order, so a spinner position indexes nppList
		// directly in the listener below.
		String[] nppItems= new String[nppList.size()];
		for (int i = 0; i<nppList.size(); i++ )
		{
			nppItems[i] = nppList.get(i).getTen();
		}
		spinnerTbh = (Spinner) findViewById(R.id.spinnerTbh);
		CustomSpinnerAdapter dondathangAdapter = new CustomSpinnerAdapter(this,nppItems);
		spinnerTbh.setAdapter(dondathangAdapter);
		spinnerTbh.setSelection(0);
		
		
		spinnerTbh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				nppId = nppList.get(position).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
			
	    
	    autoKH = (AutoCompleteTextView) findViewById(R.id.autoKH);
	    // Loads customers with an empty route id; the suggestions are only attached once that
	    // response arrives.
	    TaiThongTinKhachHang_TheoTuyen("");
		autoKH.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selection = (String) parent.getItemAtPosition(position);
                // The picked text is looked up in myListKH to find its khList index; when it is
                // not found the first customer is used.
                int pos = myListKH.indexOf(selection);
                if(pos <0)
                	pos = 0;
                khId = khList.get(pos).getMaKh();
                Log.d("Mainactivity", "Position " + pos);
                Log.d("Mainactivity", "selection " + selection);
            }
        });
		btnRemoveSanPham=(ImageButton) findViewById(R.id.btnRemoveSanPham);
		btnRemoveSanPham.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Clears the chosen customer, then puts a single space and moves the cursor after
				// it, so the text is one character long and meets the threshold of 1 set on the
				// autocomplete.
				autoKH.setText("");
				khId = "";
		        autoKH.requestFocus();
		        autoKH.setText(" ");
		        autoKH.setSelection(autoKH.getText().length());
			}
		});
		Log.d("BaoCaoDoanhSOThang", " quy ="+quy);
		TaiThongTin(quy+"",tunam+"","");
	}

	/**
	 * The first parameter carries the quarter and is sent under the key quy; the LinkedHashMap
	 * keeps the parameters in insertion order.
	 */
	private void TaiThongTin(String tuthang, String tunam,String hoadon)
	{
		Log.d(TAG, "getThongTin: running " + this.runOnline);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("ddkdId", this.info.ddkdId);
		data.put("quy", tuthang);
		data.put("nam", tunam);
		data.put("khId",khId);
		data.put("nppId",nppId);
		data.put("hoadon",hoadon);
		
		// The task is built with the activity as context and sends its results through the
		// listener below.
		MyAsyncTask task =new MyAsyncTask(this.info, data, "BaoCao_DoanhSoTrongQuy", true,BaoCaoDoanhSoTrongQuyActivity.this);
		
		task.setOnResultsListener(new GetResponse()
		{
			@Override
			public void getData(String data, boolean success)
			{
			// Any exception thrown while parsing or rendering is swallowed, leaving the WebView
			// unchanged.
			try
				{
					Log.d(TAG + " Response TaiThongTin", "----------" + data);
					
					// Only a successful response is parsed; any other outcome leaves the previous
					// report in the WebView.
					if ( success )
					{
						list = BaoCaoDoanhSo.getDSQuy(data);
						if ( list.size() > 0 )
						{
							TaoGiaoDien();
						}
						else
						{
							try
							{
								InputStream is = getAssets().open("BaoCaoRong.htm");
								int size = is.available();
								byte[] buffer = new byte[size];
								is.read(buffer); 
								is.close();
								
								String content = new String(buffer);
								
								webview.getSettings().setJavaScriptEnabled(true);
								webview.getSettings().setSupportZoom(true);
								webview.loadDataWithBaseURL(null, content,"text/html", "utf-8", null);
							}
							catch(Exception ex)
							{
								Log.d("Chitietdonhang", "BaoCaoRong.htm: Exception Message = "+ ex.getMessage()); 
							}
						}
					}
				}
				catch ( Exception ex )
				{
				}
			}
		});
		
		task.execute();
	}
	
	/**
	 * Sends the same request as TaiThongTin with the same parameters and handles the reply the
	 * same way; only the log tag differs.
	 */
	private void getThongTin(String tuthang, String tunam,String hoadon)
	{
		Log.d(TAG, "getThongTin: running " + this.runOnline);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("ddkdId", this.info.ddkdId);
		data.put("quy", tuthang);
		data.put("nam", tunam);
		data.put("khId",khId);
		data.put("nppId",nppId);
		data.put("hoadon",hoadon);
		
		MyAsyncTask task =new MyAsyncTask(this.info, data, "BaoCao_DoanhSoTrongQuy", true,BaoCaoDoanhSoTrongQuyActivity.this);
		
		task.setOnResultsListener(new GetResponse()
		{
			@Override
			public void getData(String data, boolean success)
			{
			try
				{
					Log.d("Response", "----------" + data);
					
					if ( success )
					{
						list = BaoCaoDoanhSo.getDSQuy(data);
						if ( list.size() > 0 )
						{
							TaoGiaoDien();
						}
						else
						{
							try
							{
								InputStream is = getAssets().open("BaoCaoRong.htm");
								int size = is.available();
								byte[] buffer = new byte[size];
								is.read(buffer); 
								is.close();
								
								String content = new String(buffer);
								
								webview.getSettings().setJavaScriptEnabled(true);
								webview.getSettings().setSupportZoom(true);
								webview.loadDataWithBaseURL(null, content,"text/html", "utf-8", null);
							}
							catch(Exception ex)
							{
								Log.d("Chitietdonhang", "BaoCaoRong.htm: Exception Message = "+ ex.getMessage()); 
							}
						}
					}
				}
				catch ( Exception ex )
				{
				}
			}
		});
		
		task.execute();
	}
	
	/**
	 * Called only when list has at least one entry, since the total row reads the last element.
	 */
	public void TaoGiaoDien()
	{
		 
		 try
		 {					
			  String ctkh="";
			  
			  String Record="";
			  String ngay="";
			  String khTen="";
			  String khTruoc="";
				// one summary row per customer
				for(int i=0;i<list.size();i++)
			  	{
					khTen=list.get(i).khTen;
					ngay=list.get(i).ngay;
					
					if(!khTruoc.equals(khTen))
					{
						// Customer name and points are HTML-escaped before being placed in the
						// markup, and the total is formatted with Model.dfInt.
						ctkh+="<tr style=\"font-weight:bolder;background:#FFFFCC;\"> <td  style = \"text-align:left; padding-left: 5px;\">"+TextUtils.htmlEncode(String.valueOf(list.get(i).khTen))+"</td> <td  style=\"color:blue;\">"+Model.dfInt.format( list.get(i).tongKH)+"</td> <td  style=\"color:blue;\">"+TextUtils.htmlEncode(String.valueOf(list.get(i).diemKH))+"</td></tr>";
						khTruoc=khTen;
					}
			     }			  
			     // The grand total and total points are taken from the last element of list.
			     String tongcong ="<tr> <td></td> <td style=\"font-weight:bold;\">"+ Model.dfInt.format(list.get(list.size()-1).tongcong) +"&nbsp</td> <td style=\"font-weight:bold;\">"+TextUtils.htmlEncode(String.valueOf(list.get(list.size()-1).tongDiem))+"&nbsp</td></tr>";
		    		    
			     Record+=ctkh;
			     
			     InputStream is = getAssets().open("BaoCaoDoanhSoTrongThang.htm");
				 int size = is.available();
				 byte[] buffer = new byte[size];
				 is.read(buffer); 
				 is.close();
				
				 String content = new String(buffer);
				 // The template's two placeholders are replaced by the customer rows and the total
				 // row.
				 content = content.replace("____CONTENT____", Record);
				 content = content.replace("____TONGTIEN____", tongcong);
					
				 webview.getSettings().setJavaScriptEnabled(true);
				 webview.getSettings().setSupportZoom(true);
				 webview.loadDataWithBaseURL(null, content, "text/html", "utf-8",null);
			}
		 

		 catch(IOException e)
		 {
			 Log.d("DoanhSoTrongNgayActivity", "TaoGiaoDien: Exception Message = "+e.getMessage());
		 }
		 // Runs even after an IOException, so the progress dialog is always dismissed once
		 // rendering has been attempted.
		 this.closeDialog();
	}
	 
 	/**
 	 * Builds one suggestion per customer in khList order; index 0 shows only its name, the others
 	 * show name, phone and code separated by " -- ", and an empty phone is shown as a single
 	 * space.
 	 */
 	public void TaiThongTinKhachHang_TheoTuyen_autocomplete() {
 		String[] items = new String[BaoCaoDoanhSoTrongQuyActivity.khList.size()];

 		for (int i = 0; i < BaoCaoDoanhSoTrongQuyActivity.khList.size(); i++) {
 			KhachHang k = BaoCaoDoanhSoTrongQuyActivity.khList.get(i);
 			if (i > 0) {
 				if (k.davt.equals("0")) {
 					items[i] = " " + k.getTenKh() + " -- "
 							+ (k.getSodienthoai().equals("") ? " " : k.getSodienthoai())
 							+ " -- " + k.getMaKh();
 				} else {
 					// Customers whose davt is not "0" are marked with a (*) prefix.
 					items[i] = " (*)" + k.getTenKh() + " -- "
 							+ (k.getSodienthoai().equals("") ? " " : k.getSodienthoai())
 							+ " -- " + k.getMaKh();
 				}
 			} else {
 				items[i] = k.getTenKh();
 			}
 		}
 		ArrayList<String> myList = new ArrayList<String>();

 		for (String s : items) {
 			myList.add(s);
 		}
 		// myListKH is replaced with the same strings so the item-click lookup stays aligned with
 		// khList.
 		myListKH = myList;
 		FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<String>(
 				this, R.layout.option_dropdown, items);

 		autoKH.setTextSize(16);
 		autoKH.setAdapter(adapter);
 		// Suggestions appear after one typed character.
 		autoKH.setThreshold(1);
 		autoKH.setListSelection(0);
 		
 	}
 	
 	/**
 	 * Requests the customer list for the given route using the distributor id stored in info, not
 	 * the one chosen in the spinner, and replaces the static khList with the parsed result.
 	 */
 	private void TaiThongTinKhachHang_TheoTuyen(String tbhId) 
 	{
 		Map<String, Object> data = new LinkedHashMap<String, Object>();
 		data.put("ddkdId", this.info.ddkdId);
 		data.put("tbhId", tbhId);
 		data.put("nppId", this.info.nppId);
        
 		MyAsyncTask task = new MyAsyncTask(this.info, data, "getKhachHangList", true,  this);
 		task.setOnResultsListener(new GetResponse()
 		{
 			@Override
 			public void getData(String data, boolean success) 
 			{
 				try
            	{                                   
            		Log.d("Response", "----------" + data);
            		
            		if ( success ) 
                    {
            			BaoCaoDoanhSoTrongQuyActivity.khList = KhachHang.getKhList(data);
            			if(BaoCaoDoanhSoTrongQuyActivity.khList != null && BaoCaoDoanhSoTrongQuyActivity.khList.size() > 0)
            			{
            				TaiThongTinKhachHang_TheoTuyen_autocomplete();
             			}
             			else
             			{
             				// A failed parse or an empty list shows a notice; an unsuccessful
             				// response does nothing.
             				ThongBao("Thông Báo", "Không thể tải thông tin khách hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
             			}
                    }
            	}
            	catch(Exception er)
            	{
            		
            	}
 			}
		});
		task.execute();
 	}
 	
	/**
	 * Fills khList either from the server or from local storage, depending on info.runOnline.
	 */
	private void load_kh_tbh(String tbhId)
    {

    	if(this.info.runOnline)
		{
    		KhachHang.getKhList(this.info, tbhId, BaoCaoDoanhSoTrongQuyActivity.khList);
		}
		else
		{
			KhachHang.getKhList_Offline(this, this.info, tbhId, BaoCaoDoanhSoTrongQuyActivity.khList);
		}
    }
	
	/**
	 * Spinner adapter over a plain label array; the item id equals the position.
	 */
	public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter 
	{
	    private String[] items;
	    private final Context activity;

	    public CustomSpinnerAdapter(Context context, String[] items) 
	    {
	        this.items = items;
	        this.activity = context;
	    }

	    @Override
	    public int getCount() 
	    {
	        return items.length;
	    }

	    @Override
	    public Object getItem(int i) 
	    {
	        return items[i];
	    }

	    @Override
	    public long getItemId(int i) 
	    {
	        return i;
	    }


	    @Override
	    public View getDropDownView(int position, View view, ViewGroup parent) 
	    {
	    	
	    	// A new TextView is created for each call and the recycled view is ignored; the
	    	// drop-down rows are larger (18) than the closed view (16).
	    	TextView txt = new TextView(BaoCaoDoanhSoTrongQuyActivity.this);
			txt.setPadding(16, 16, 16, 16);
			txt.setTextSize(18);
			txt.setGravity(Gravity.CENTER_VERTICAL);
			txt.setText(items[position]);
			txt.setTextColor(Color.parseColor("#000000"));
			return txt;
	    }

	    @Override
	    public View getView(int i, View view, ViewGroup viewgroup) 
	    {
	    	TextView txt = new TextView(BaoCaoDoanhSoTrongQuyActivity.this);
			txt.setGravity(Gravity.CENTER);
			txt.setPadding(16, 16, 16, 16);
			txt.setTextSize(16);
			// The closed spinner shows its label centred with a down-arrow drawable on the right.
			txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
			txt.setText(items[i]); 
			txt.setTextColor(Color.parseColor("#000000"));
			
			return txt;
	    }

	}

}
