/*
 * Shows a list of return orders fetched from a web service, filtered by a start date, an end date
 * and an optional customer, with one row view per order. Each date is picked from its own spinner,
 * which holds every day of one month; its previous and next buttons change that month and rebuild
 * the spinner. Picking a day stores the date as a string in now or now2. LoadDonHangList sends
 * those strings, the selected customer code and the sales id from info to the service, parses the
 * reply into dsdhList, and TaoGiaoDien rebuilds mainLayout from it. The static
 * needToReloadDonHangList flag makes onResume reload the list once.
 */
package geso.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.DontrahangList;
import geso.model.KhachHang;
import geso.model.Model;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;
import geso.view.DonHangRow;
import geso.view.DonTraHangRow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DonTraHangListActivity extends RootActivity 
{
	ViewGroup.LayoutParams param, dhParam;
	
	//Khai báo biến
	MainInfo info;
	LinearLayout mainLayout;
	Button backBtn;
	/**
	 * Static so other code can raise it; onResume reloads when it is true and then clears it, and
	 * onCreate clears it on each start.
	 */
	public static boolean needToReloadDonHangList = false;
	DontrahangList dhList = null;
	List<DontrahangList> dsdhList = null;
	//Khach hang
	List<KhachHang> khList = null;
	/**
	 * Customer code sent as khId; stays the empty string until a customer is picked in the
	 * spinner.
	 */
	String khSelected ;
	Spinner khachhangSpinner = null;
	//id của các đối tượng
	int donhangRid = 10000;
	
	//Danh sách các đối tượng
	List<DonHangRow> rows = null;
	
	//Khai báo biến tìm kiếm
	Button btnSearch;
	Spinner spinnerNgay = null, spinnerNgay2 = null;
	Button btnTruoc = null;
	Button btnSau = null;
	Button btnTruoc2 = null;
	Button btnSau2 = null;
	/**
	 * Day, 1-based month and year of the start date; the fields ending in 2 hold the end date.
	 */
	int ngay, thang, nam, ngay2, thang2, nam2;
	Calendar cal = Calendar.getInstance();
	ArrayAdapter<String> ngayAa = null, ngayAa2 = null;
	List<String> ngayArr = null, ngayArr2 = null;
	/**
	 * Start date as year-month-day, sent as tungay; now2 is sent as denngay.
	 */
	String now  = "";
	String now2 = "";

	/**
	 * On any message, rebuilds the rows from dsdhList, shows a notice when it is empty and closes
	 * the progress dialog.
	 */
	private Handler uiCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TaoGiaoDien(dsdhList, "");
			if (dsdhList.size() <= 0) {
				ThongBao("Không có đơn hàng nào trong ngày.");
			}
			closeDialog();
		}
	};

	// Khoi tao lich
	public String toNgay(int ngay, int thang, int nam)
	{
		// Day and month are padded to two digits but the year is not, so toNgay(5, 3, 7) gives
		// "7-03-05".
		String a = ngay > 9 ? ngay+"" : "0"+ngay;
		String b = thang > 9 ? thang+"" : "0"+thang;
		String c = nam+"";
		return c+"-"+b+"-"+a;
	}

	/**
	 * Uses findViewById, so it must run after setContentView; it wires the month buttons, seeds
	 * both dates from the current day and fills both spinners.
	 */
	public void setSearchResource(){
		Date date = new Date();
    	//Khai bao bien
    	btnTruoc = (Button) findViewById(R.id.btnTruoc);
		btnSau = (Button) findViewById(R.id.btnSau);
		spinnerNgay = (Spinner) findViewById(R.id.spinnerNgay);
		btnTruoc2 = (Button) findViewById(R.id.btnTruoc2);
		btnSau2 = (Button) findViewById(R.id.btnSau2);
		spinnerNgay2 = (Spinner) findViewById(R.id.spinnerNgay2);
		//set action
		this.btnTruoc.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Going back a month restarts at day 1 and wraps January to December of the
				// previous year.
				ngay = 1;
        		if (thang <= 1) {
					thang = 12;
					nam--;
				} else {
					thang--;
				}
				khoitaoLich();
			}
	    });
		this.btnSau.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Going forward restarts at day 1 and wraps December to January of the next year.
				ngay = 1;
        		if (thang >= 12) {
					thang = 1;
					nam++;
				} else {
					thang++;
				}
				khoitaoLich();
			}
	    });
		
		this.btnTruoc2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ngay2 = 1;
        		if (thang2 <= 1) {
					thang2 = 12;
					nam2--;
				} else {
					thang2--;
				}
				khoitaoLich2();
			}
	    });
		this.btnSau2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ngay2 = 1;
        		if (thang2 >= 12) {
					thang2 = 1;
					nam2++;
				} else {
					thang2++;
				}
				khoitaoLich2();
			}
	    });
        
		// Calendar.MONTH is 0-based, so 1 is added to get months 1 to 12.
		thang = cal.get(Calendar.MONTH) + 1;
		nam = cal.get(Calendar.YEAR);
		ngay = cal.get(Calendar.DATE);    		    		
		now = toNgay(ngay, thang, nam);
		
		thang2 = cal.get(Calendar.MONTH) + 1;
		nam2 = cal.get(Calendar.YEAR);
		ngay2 = cal.get(Calendar.DATE);    		    		
		now2 = toNgay(ngay, thang, nam);
		
		// The lists are created once and refilled in place, because the adapters built in
		// khoitaoLich and khoitaoLich2 keep references to them.
		if (ngayArr == null) {
			ngayArr = new ArrayList<String>();
		}
		
		if (ngayArr2 == null) {
			ngayArr2 = new ArrayList<String>();
		}
		khoitaoLich();  
		khoitaoLich2();
    }
    
	/**
	 * Fills ngayArr with one date string per day of month thang in year nam, then selects day
	 * ngay.
	 */
	public void khoitaoLich() 
    {
		Calendar calendar = Calendar.getInstance();
		// MONTH takes a 0-based value; DATE is set to 1 before asking for the month length, so a
		// current day such as 31 cannot push a shorter month into the next one.
		calendar.set(Calendar.MONTH, thang - 1);
		calendar.set(Calendar.YEAR, nam);
		calendar.set(Calendar.DATE, 1);

		// Get the actual maximum of days in this month
		calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
		int lastDayOfMonth = calendar.get(Calendar.DATE);
		Log.d("Map.khoitaoLich", "lastDayOfMonth = " + lastDayOfMonth);

		ngayArr.clear();
		// Position p in the list is day p + 1.
		for (int i = 1; i < lastDayOfMonth + 1; i++) {
			ngayArr.add(toNgay(i, thang, nam));
		}
		// The adapter and its listener are made only on the first call; later calls notify the
		// same adapter of the refilled list.
		if (ngayAa == null) {
			ngayAa = new ArrayAdapter<String>(DonTraHangListActivity.this,
					android.R.layout.simple_spinner_item, ngayArr);
			ngayAa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerNgay.setAdapter(ngayAa);
			spinnerNgay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Converts the 0-based position back to a day and keeps the shown string as
					// the start date.
					ngay = position + 1;
					now = spinnerNgay.getSelectedItem().toString();
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
		} else {
			ngayAa.notifyDataSetChanged();
			spinnerNgay.setAdapter(ngayAa);
		}

		// Keeps the chosen day when the month has it, otherwise the first day; the selection fires
		// onItemSelected, which updates now.
		if (ngay >= 1 && ngay <= lastDayOfMonth) {
			spinnerNgay.setSelection(ngay - 1);
		} else {
			spinnerNgay.setSelection(0);
		}
	}
	
	/**
	 * Same as khoitaoLich but for the end-date fields, list, adapter and spinner.
	 */
	public void khoitaoLich2() 
    {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MONTH, thang2 - 1);
		calendar.set(Calendar.YEAR, nam2);
		calendar.set(Calendar.DATE, 1);

		// Get the actual maximum of days in this month
		calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
		int lastDayOfMonth = calendar.get(Calendar.DATE);
		Log.d("Map.khoitaoLich", "lastDayOfMonth = " + lastDayOfMonth);

		ngayArr2.clear();
		for (int i = 1; i < lastDayOfMonth + 1; i++) {
			ngayArr2.add(toNgay(i, thang2, nam2));
		}
		if (ngayAa2 == null) {
			ngayAa2 = new ArrayAdapter<String>(DonTraHangListActivity.this,
					android.R.layout.simple_spinner_item, ngayArr2);
			ngayAa2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerNgay2.setAdapter(ngayAa2);
			spinnerNgay2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					ngay2 = position + 1;
					now2 = spinnerNgay2.getSelectedItem().toString();
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
		} else {
			ngayAa2.notifyDataSetChanged();
			spinnerNgay2.setAdapter(ngayAa2);
		}

		if (ngay2 >= 1 && ngay2 <= lastDayOfMonth) {
			spinnerNgay2.setSelection(ngay2 - 1);
		} else {
			spinnerNgay2.setSelection(0);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dontrahanglist);
		
		//Thong tin
		try
		{
			// Any exception here, such as missing extras, is only logged and leaves info null.
			Bundle bundle = getIntent().getExtras();
			info = (MainInfo) bundle.getSerializable("info");
			runOnline = info.runOnline;
		}
		catch (Exception e) {
			Log.d("DonHangListActivity.onCreate", "Exception Message = " + e.getMessage());
		}
		
		// Without info, LoadDonHangList would fail on info.ddkdId, so the activity closes here;
		// the rest of onCreate is skipped.
		if (info == null)
		{
			MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
			this.finish();
			return;
		}
		
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		khachhangSpinner = (Spinner) findViewById(R.id.dsKhachhang);
		needToReloadDonHangList = false;
		khSelected = "";
		dsdhList = new ArrayList<DontrahangList>();
		// lay danh sach khachhang
		khList = MainActivity.khList;
		
		// The customer spinner is filled only when MainActivity.khList has entries; otherwise
		// khSelected stays empty.
		if (khList != null && khList.size() > 0) {
			String[] sp = new String[khList.size()];
			for (int i = 0; i < khList.size(); i++)
				sp[i] = khList.get(i).getTenKh() + ",";
			
			CustomSpinnerAdapter cspnTinh = new CustomSpinnerAdapter(this, sp);
			khachhangSpinner.setAdapter(cspnTinh);
			khachhangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
				{					
					// Position indexes khList directly because the labels were built in the same
					// order.
					khSelected = khList.get(position).getMaKh();
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {				
				}
			});
		}
		
		btnSearch = (Button)findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoadDonHangList();			
			}
		});
		
		backBtn = (Button) findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		// Runs before the first load so now and now2 hold the date strings.
		setSearchResource();
		
		LoadDonHangList();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads at most once per raised flag.
		if (DonTraHangListActivity.needToReloadDonHangList == true) {
			LoadDonHangList();
			needToReloadDonHangList = false;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Queries the service for return orders; params keep insertion order, ngaydh is always empty
	 * and the dates come from now and now2.
	 */
	public void LoadDonHangList()
	{
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("ddkdId", info.ddkdId);
		params.put("khId", khSelected );
		params.put("ngaydh", "");
		params.put("tungay", now);
		params.put("denngay",now2);
		
		MyAsyncTask task = new MyAsyncTask(info, 
				params,"getDontrahangList", true, DonTraHangListActivity.this);

		task.setOnResultsListener(new GetResponse() {
			
			@Override
			public void getData(String data, boolean success) 
			{
				try {
					Log.d("Response", "----------"+ data);
					// When the call fails nothing changes; an exception while parsing or drawing
					// is swallowed, so the screen may keep the old rows.
					if (success)
					{
						dsdhList = DontrahangList.getDonTrahangList(data);
						
						TaoGiaoDien(dsdhList,"");
						if (dsdhList.size() <= 0) {
							Model.ThongBao(DonTraHangListActivity.this, "Th"
									+ "ông B" + "áo", "Không có đơn hàng nào trong ngày.");
						}
					}
				} catch (Exception e) {
				}				
			}
		});
		// connect to the webservice;
		task.execute();
	}
	
	
	/**
	 * Only when runOnline is set, fetches the orders directly and copies each order's address from
	 * the first customer whose code equals the order's customer id; it does not redraw the rows.
	 */
	private void LoadDonHang()
	{
		if (runOnline)
		{
			//run online
			this.dsdhList = DontrahangList.getDonTrahangList(info, info.ddkdId, "","");
			if (dsdhList != null && khList != null)
			{
				for (int i = 0; i < this.dsdhList.size(); i++)
				{
					DontrahangList dh = dsdhList.get(i);
					for (int j = 0; j < khList.size(); j++)
					{
						KhachHang kh = khList.get(j);
						if (dh.getKhId().equals(kh.getMaKh()))
						{
							dh.setDiaChi(kh.getDiachi());
							break;
						}
					}
				}
				
				for (int i = 0; i < this.dsdhList.size(); i++)
					Log.d("DonTraHangListActivity.LoadDonHang", dsdhList.get(i).toString());
			}
			
		}
	}
	
    /**
     * Converts dp to pixels with the display density, for example 8 dp at density 2.0 gives 16 px.
     */
    public float dip2px(float dp)
    {
    	return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
    
    /**
     * Serves a fixed array of labels; the item id is the position.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter{

    	private final Context activity;
    	private String[]  items;

    	public CustomSpinnerAdapter(Context context, String[] items) {

    		this.items=items;
    		activity = context;
    	}

    	public int getCount()
    	{
    		return items.length;
    	}

    	public Object getItem(int i)
    	{
    		return items[i];
    	}

    	public long getItemId(int i)
    	{
    		return i;
    	}
    	
    	/**
    	 * Builds a new black 18sp TextView for every drop-down entry.
    	 */
    	public View getDropDownView(int position, View convertView, ViewGroup parent) 
        {
            TextView txt = new TextView(DonTraHangListActivity.this);
            txt.setPadding(16,16,16,16);
            txt.setTextSize(18);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setText(items[position]);
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }

        /**
         * The closed spinner shows the centered label with a down arrow drawn on its right.
         */
        public View getView(int i, View view, ViewGroup viewgroup) 
        {
            TextView txt = new TextView(DonTraHangListActivity.this);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(16, 16, 16, 16);
            txt.setTextSize(16);
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            txt.setText(items[i]);
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;

        }
    }
    
	/**
	 * Clears mainLayout and adds one row per order; an empty makh shows every order, otherwise
	 * only orders whose customer id equals makh.
	 */
	public void TaoGiaoDien(List<DontrahangList> list, String makh)
	{
		this.mainLayout.removeAllViews();
		for (int i = 0; i < list.size(); i++)
		{
			DontrahangList dh = list.get(i);
			if(makh.length()<=0)
				createANewRow(dh);
			else
			{	
				if (dh.getKhId().equals(makh))	
					createANewRow(dh);
			}
		}
	}
	
	public void createANewRow(DontrahangList dh)
	{
		// Post-increment gives the first row 10000, the next 10001, and so on.
		DonTraHangRow row = new DonTraHangRow(this, this.info,donhangRid ++, dh);
		row.attachTo(this.mainLayout);
	}
}
