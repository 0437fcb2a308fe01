/*
 * Lets the user count a customer's stock. Products for the distributor, salesperson and customer
 * are fetched from the server. The user ticks products in a search panel and each becomes a table
 * row with a quantity box. Submitting sends the rows that have a quantity as one string. The table
 * rows and the lists editMa, editTen2, editSoluong, editXoa and temp_spList share indices, with
 * the newest row at index 0. The search panel works only after the product download has stored
 * spAutocompleteList, and submitting is blocked while dangXuLy is true.
 */
package geso.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.Model;
import geso.model.Sanpham2;
import geso.model.States;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;
import geso.view.AutoButtonBackground;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Activity_Tonkhocuahieu extends Activity
{
	private MainInfo info;
	/**
	 * Full product array from the server. It stays null until getSanphamListDSKK answers
	 * successfully, and LocSanPham("") does nothing while it is null.
	 */
	private Sanpham2[] spAutocompleteList;							
	/**
	 * Products shown in the search panel. spMaSearchList holds their ids in the same order, so a
	 * ticked row finds its product by looking up the id's index.
	 */
	private List<Sanpham2> spSearchList = new ArrayList<Sanpham2>();							
	private List<String> spMaSearchList = new ArrayList<String>();							
	/**
	 * Products ticked in the search panel. Pre-ticking and removal use indexOf and remove, so
	 * matching follows Sanpham2's equals.
	 */
	private List<Sanpham2> spDaChonList = new ArrayList<Sanpham2>();							
	/**
	 * Last list built by createSpList. It is static, so it is shared by every instance of this
	 * screen.
	 */
	private static List<Sanpham2> dh_spList = new ArrayList<Sanpham2>();		
	/**
	 * One copy of the product per table row, kept index-aligned with the row and with the per-row
	 * view lists.
	 */
	private static List<Sanpham2> temp_spList;						
	
	/**
	 * Last group passed to LocSanPham. It starts as a value no real call passes, so the first
	 * LocSanPham("") builds the list once the products have loaded. Closing the search resets it to "zzzzzz" so the next
	 * open rebuilds again.
	 */
	private String temp_Nhom = "zzz";								
	/**
	 * Row layout parameters, all sized from the screen in onCreate before any row is built.
	 */
	private TableRow.LayoutParams paramRow;
	private TableRow.LayoutParams paramTenSP;
	private TableRow.LayoutParams paramSoLuong;
	private TableRow.LayoutParams paramTon;
	private LinearLayout layoutsp;
	private TableRow.LayoutParams paramClear;
	/**
	 * Static screen height, set in onCreate and used later to size the search list.
	 */
	private static int screenHeight;
	private RelativeLayout topLayout;
	public static String tongcong = "0";

	private ArrayList<States> stateList = new ArrayList<States>();	
	private ArrayList<States> stateListS = new ArrayList<States>();	
	private MyCustomAdapter dataAdapter = null;						
	private ListView listView = null;								
	
    private ImageButton btnXoaSearch = null;
	private EditText inputSearch = null;							
	private ImageButton btnBackSearch = null;

	/**
	 * Busy flag. click_apkhuyenmai ignores clicks while it is set, and it is cleared when the save
	 * response arrives or when there is nothing to save.
	 */
	private boolean dangXuLy = false;							
	void setDangXuLy(boolean pIsDangLuu) { dangXuLy = pIsDangLuu; }
	private TableLayout tbContent = null;			
	
	/**
	 * Per-row views. Each list is index-aligned with temp_spList and with the rows of tbContent,
	 * so the lists must be changed together.
	 */
	private List<EditText> editMa = null;
	private List<TextView> editTen2 = null;
	private List<EditText> editDongia = null;
	private List<EditText> editTon = null;
	private List<EditText> editSoluong = null;
	private List<EditText> editSoluongThung = null;
	private List<Button> editXoa = null;
	
	/**
	 * Customer id sent with both requests. It is static, so onCreate resets it before reading the
	 * intent.
	 */
	private static String khId = "";
	
	public String message = "";
	public String result = "";
	/**
	 * -1 means ticking a product in the search panel only marks it for adding. A value of 0 or
	 * more names the row that a ticked product replaces.
	 */
	private int currentPos = -1;									
	
	private RelativeLayout layoutSearch = null;
	private RelativeLayout layouttt = null;
	private RelativeLayout layoutNhapSanPham = null;

	private int NORMAL_ROW_BG_COLOR = Color.parseColor("#EEEEEE");
	private int NORMAL_ROW_TEXT_COLOR = Color.parseColor("#000000");
	private int ROW_TEXT_SIZE = 18;
	
	String nppId="";
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.activity_tonkhocuahieu);
		
		Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        int left1_width = 0;
        // Rows are a fifteenth of the screen height; for example, 1920 px gives 128 px.
        int rowHeight = screenHeight/15;
        int left1_row_width = 0;
        int left1_row_height = rowHeight;
        
        // The name column gets 60% of the width and the quantity column 20%; for example, 1080 px
        // gives 648 and 216 px.
        left1_width = screenWidth*60/100;
        left1_row_width = screenWidth*20/100;
    	
        paramRow = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
    	paramRow.setMargins(1, 2, 1, 0);
    	paramTenSP = new TableRow.LayoutParams(left1_width, rowHeight);
    	paramTenSP.setMargins(0, 1, 1, 0);
    	paramSoLuong = new TableRow.LayoutParams(left1_row_width, rowHeight);//w,h
    	paramSoLuong.setMargins(0, 1, 1, 0);
    	// The clear button is square, with each side equal to the row height.
    	paramClear = new TableRow.LayoutParams(left1_row_height, left1_row_height);//w,h
    	paramClear.setMargins(15, 1, 1, 0);
    	TableRow.LayoutParams paramRow_model = new TableRow.LayoutParams(left1_width, left1_row_height);
    	paramRow_model.setMargins(0, 1, 1, 0);

    	// Width 0, so the stock field made by createEditTon takes no width of its own.
    	paramTon = new TableRow.LayoutParams(0, left1_row_height);//w,h
    	paramTon.setMargins(0, 1, 1, 0);
    	// The product list panel spans the full screen width and half its height.
    	TableRow.LayoutParams qlParams = new TableRow
				.LayoutParams(screenWidth, screenHeight/2);
    	
    	editMa = new ArrayList<EditText>();
    	editTen2 = new ArrayList<TextView>();
		editDongia = new ArrayList<EditText>();
		editTon = new ArrayList<EditText>();
    	editSoluong = new ArrayList<EditText>();
    	editSoluongThung = new ArrayList<EditText>();
    	editXoa = new ArrayList<Button>();
    	temp_spList = new ArrayList<Sanpham2>();
    	
    	// The adapter is built over stateListS, which displayListView fills later.
    	dataAdapter = new MyCustomAdapter(Activity_Tonkhocuahieu.this, R.layout.state_info, stateListS);
		listView = (ListView) findViewById(R.id.listView1);
    	btnXoaSearch = (ImageButton) findViewById(R.id.btnXoaSearch);
		inputSearch = (EditText) findViewById(R.id.inputSearch);
		btnBackSearch = (ImageButton) findViewById(R.id.btnBackSearch);
		
		topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		
    	tbContent = (TableLayout) findViewById(R.id.tbSpContent);
    	
    	((TextView) findViewById(R.id.txtHeaderSanPham)).setWidth(left1_width);   
        ((TextView) findViewById(R.id.txtHeaderSlLe)).setWidth(left1_row_width);  
        
        ((LinearLayout) findViewById(R.id.layoutSPList)).setLayoutParams(qlParams);
  
    	TextView txtXoaHet = ((TextView) findViewById(R.id.txtHeaderXoaHet));
    	txtXoaHet.setWidth(left1_row_width);
    	
    	layoutsp = (LinearLayout) findViewById(R.id.layoutsp);
    	layoutNhapSanPham = (RelativeLayout) findViewById(R.id.layoutNhapTenSanPham);
    	layoutSearch = (RelativeLayout) findViewById(R.id.layoutSearch);
    	layouttt = (RelativeLayout) findViewById(R.id.layouttt);
    	AutoCompleteTextView textNhapSanPham = (AutoCompleteTextView) findViewById(R.id.textNhapSanPham);
    	textNhapSanPham.setDropDownHeight(screenHeight * 7/10);
    	
    	TextView datetime = (TextView) findViewById(R.id.NgayNhap);
    	TextView khinfo = (TextView) findViewById(R.id.khInfo);
    	Button btnKtTonKho = (Button) findViewById(R.id.btnKtTonKho);
    	Button btnApKhuyenMai = (Button) findViewById(R.id.btnApKhuyenMai);
    	ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
    	
    	// Reset because the static value survives from an earlier instance of this screen.
    	khId = "";
		
    	try 
    	{
    		// If there are no extras this throws, the outer catch logs it, and info stays null,
    		// which the check below handles.
    		Bundle bundle = getIntent().getExtras();
    		info = (MainInfo)bundle.getSerializable("info"); 
			
			try 
			{
				// A separate try, so a failure here does not lose info, which has already been
				// read.
				khId = bundle.getString("khId");
			} 
			catch (Exception e) 
			{
				Log.d("khId .onCreate", "Exception Message = " + e.getMessage());
			}
			
    	} 
		catch (Exception e) 
    	{
    		Log.d(".onCreate", "Exception Message = " + e.getMessage());
		}
    	
    	// Without info no request can be built, so the screen sets an error message and closes
    	// before any listener or download is set up.
    	if(info == null)
    	{
    		MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
    		finish();
    		return;
    	}
    	
    	datetime.setText(this.getDateTime());
    	
    	khinfo.setText(info.currentKh.getTenKh());
    	
    	
    	// Clear all: empties the table and every per-row list together so that their indices stay
    	// aligned.
    	txtXoaHet.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				tbContent.removeAllViews();
				editMa.clear();
				editTen2.clear();
				editDongia.clear();
				editSoluong.clear();
				editSoluongThung.clear();
				editTon.clear();
				editXoa.clear();
				temp_spList.clear();
			}
		});
    	
    	btnKtTonKho.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// An empty group lists every loaded product. Before the download finishes, or when
				// the panel is already open with the same group, nothing happens.
				LocSanPham("");
			}
		});
		
    	btnApKhuyenMai.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				click_apkhuyenmai();
			}
		});
    	
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		// The download starts last, after every view and listener is ready for its callback.
		LoadSanPhamList();
	}
	
	private void LoadSanPhamList()
	{
		Map<String, Object> params = new LinkedHashMap<String, Object>();
        // Asks getSanphamListDSKK for products. On success the response is parsed and the table is
        // reset by Khoitao. On failure spAutocompleteList stays null, so search stays disabled.
        params.put("nppId", info.nppId);
        params.put("ddkdId", info.ddkdId);
        params.put("khId", khId);
                        
        MyAsyncTask async = new MyAsyncTask(info, params, "getSanphamListDSKK", true, Activity_Tonkhocuahieu.this);
        
        async.setOnResultsListener(new GetResponse() {
			@Override
			public void getData(String response, boolean isOk) 
			{
				Log.d("Response", "----------" + response);
				if(isOk)
        		{
					spAutocompleteList = null;
					spAutocompleteList = Sanpham2.getAllSanpham2(response);
					
					Log.d("Response 2", "----------" + spAutocompleteList.length);
					
					Khoitao();
        		}
			}
		});
        
        async.execute();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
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
     * Builds one order line for each row with a non-empty quantity and a non-empty name. It walks
     * temp_spList, editSoluong and editTen2 by the same index, and commas are stripped, so "1,200"
     * becomes "1200".
     */
    List<Sanpham2> createSpList() 
	{
		List<Sanpham2> spList = new ArrayList<Sanpham2>();
		for (int i = 0; i < temp_spList.size(); i++) 
		{
			String s = editSoluong.get(i).getText().toString().trim();
			s = s.replaceAll(",", "");
			if (s.length() > 0) 
			{
				if(editTen2.get(i).getText().toString().trim().length() > 0)
				{
					Sanpham2 sp = new Sanpham2();
					String code = temp_spList.get(i).getId();
					String name = temp_spList.get(i).getTen();
					String avai = temp_spList.get(i).getAvailable();
					avai = avai.replaceAll(",", "");
					String dgSauVAT = temp_spList.get(i).getDongia().replaceAll(",", "");
					String scheme = temp_spList.get(i).getScheme().trim();
					double CK_Sp = temp_spList.get(i).ptCKTT;
					double CK_Th = temp_spList.get(i).ptCKDLN;
					
					sp.setMa(code);
					sp.setTen(name);
					sp.setAvailable(avai);
					sp.setDongia(dgSauVAT);
					sp.setSoluong(s);
					sp.setScheme(scheme);
					sp.ptCKTT = CK_Sp;
					sp.ptCKDLN = CK_Th;
					
					spList.add(sp);
				}
			}
		}
		// Clears the list object dh_spList pointed to before, then points the field at the new
		// list.
		dh_spList.clear();
		dh_spList = spList;
		return spList;
	}

	@SuppressLint("SimpleDateFormat")
	private String getDateTime()
	{
	    // The date is shown as a two-digit day, a two-digit month and a four-digit year, joined by
	    // hyphens.
	    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
	    Date date = new Date();
	    return dateFormat.format(date);
	}

    float dip2px(float dp)
    {
    	// Converts dp to pixels with the display density; for example, 100 dp at density 2.0 is
    	// 200 px.
    	return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Removes row i from the table and from the row lists. i comes from editXoa.indexOf, which
     * equals the table row index because rows and list entries are both inserted at position 0.
     */
    void XoaTenSanPham(int i)
    {
    	editMa.remove(i);
    	editTen2.remove(i);
    	editSoluong.remove(i);
    	editXoa.remove(i);
    	temp_spList.remove(i);
    	tbContent.removeViewAt(i);
    	tbContent.refreshDrawableState();
    }

	EditText createEditMaSP(String maSp)
	{
		// A disabled field holding the product id. It is not placed in the row, but its list entry
		// keeps editMa aligned with the rows.
		EditText editMaSp = new EditText(Activity_Tonkhocuahieu.this);
		editMaSp.setWidth((int)dip2px(100));
		editMaSp.setEnabled(false);            
		editMaSp.setTextSize(ROW_TEXT_SIZE);
		editMaSp.setText(maSp);
		editMaSp.setTextColor(NORMAL_ROW_TEXT_COLOR);
		return editMaSp;
	}

    TextView createEditBtnTenSP(String name, boolean flag, Sanpham2 sp)
	{
		TextView editTenSP2 = new TextView(Activity_Tonkhocuahieu.this);
		editTenSP2.setLayoutParams(paramTenSP);
		editTenSP2.setGravity(Gravity.CENTER);
		editTenSP2.setBackgroundResource(R.drawable.btn_color);
		editTenSP2.setEnabled(flag);
		editTenSP2.setTextSize(ROW_TEXT_SIZE);
		editTenSP2.setText(name);
		editTenSP2.setTextColor(NORMAL_ROW_TEXT_COLOR);
		// The tag carries the product, so it can be read back from the view later.
		editTenSP2.setTag(sp);
		return editTenSP2;
	}

    Button createBtnClear(int visibility)
	{
		Button xoa = new Button(Activity_Tonkhocuahieu.this);
		xoa.setLayoutParams(paramClear);
		xoa.setBackgroundColor(Color.TRANSPARENT);
		xoa.setBackgroundDrawable(new AutoButtonBackground(xoa.getContext().getResources()
				.getDrawable(R.drawable.remove)));
		xoa.setVisibility(visibility);
		xoa.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The index is looked up at click time rather than captured, because rows shift as
				// others are added at 0 or removed.
				XoaTenSanPham(editXoa.indexOf(v));
			}
		});
		return xoa;
	}

    EditText createEditSoluongSP(String sl, boolean flag)
	{
		EditText editSLSP = new EditText(Activity_Tonkhocuahieu.this);
		editSLSP.setLayoutParams(paramSoLuong);
		editSLSP.setTextSize(ROW_TEXT_SIZE);
		editSLSP.setGravity(Gravity.CENTER);
		// The quantity field accepts digits only.
		editSLSP.setInputType(InputType.TYPE_CLASS_NUMBER);
		editSLSP.setEnabled(flag);
		editSLSP.setTextColor(NORMAL_ROW_TEXT_COLOR);
		editSLSP.setText(sl);
		return editSLSP;
	}

    EditText createEditTon(String ton, boolean flag)
	{
		EditText tonkho = new EditText(Activity_Tonkhocuahieu.this);
		tonkho.setLayoutParams(paramTon);
		tonkho.setTextSize(ROW_TEXT_SIZE);
		tonkho.setGravity(Gravity.CENTER);
		tonkho.setEnabled(flag);
		tonkho.setBackgroundColor(NORMAL_ROW_BG_COLOR);
		tonkho.setInputType(InputType.TYPE_CLASS_NUMBER);
		tonkho.setTextColor(NORMAL_ROW_TEXT_COLOR);
		// A stock value of "0" is shown as an empty box.
		if(ton.equals("0"))
			ton = "";
		tonkho.setText(ton);
		return tonkho;
	}
	
    /**
     * Opens the search panel. It returns at once when the same group was requested last time and
     * the panel was not closed since, or, for an empty group, while the product list has not
     * loaded. An empty group lists every loaded product.
     */
    void LocSanPham(String nhom)
	{
		if (temp_Nhom.equals(nhom) || (nhom.length()==0 && spAutocompleteList == null)) 
		{
			return;
		}
		temp_Nhom = nhom;
		// Fresh lists are made on each call so both stay in step. For a non-empty group they stay
		// empty and the panel lists nothing.
		spSearchList = new ArrayList<Sanpham2>();
		spMaSearchList = new ArrayList<String>();
		if (nhom.length()==0) 
		{
			for (Sanpham2 sp : spAutocompleteList) 
			{
				spSearchList.add(sp);
				spMaSearchList.add(sp.getId());
			}
		}
		// Marks the screen busy and hides the entry, header, total and table panels while the
		// search panel is shown.
		setDangXuLy(true);
		layoutSearch.setVisibility(View.VISIBLE);
		layoutNhapSanPham.setVisibility(View.GONE);
		topLayout.setVisibility(View.GONE);
		layouttt.setVisibility(View.GONE);
		layoutsp.setVisibility(View.GONE);
		Search();
	}
    
	void Search()
	{
		// Hides the list while it is rebuilt and rebound, then shows it again.
		listView.setVisibility(View.GONE);
		displayListView();
		checkButtonClick();
		
		setDangXuLy(false);
		listView.setVisibility(View.VISIBLE);
	}
    
	private void displayListView() 
	{ 
		stateList.clear();stateListS.clear();
		dataAdapter.clear();
		Log.d("NhapDonHangSearch", "count sp search list= " + spSearchList.size());
		for (int i = 0; i < spSearchList.size(); i++) 
		{
			String code = spSearchList.get(i).getId();
			// Each row's label is the product name followed by its unit in parentheses.
			String name = spSearchList.get(i).getTenCoDau() + " ("+spSearchList.get(i).getDonvitinh()+")";
			
			States st = new States(code, name, false);
			
			// Products ticked in an earlier pass are shown checked again.
			int index = spDaChonList.indexOf(spSearchList.get(i));
			if (index>=0) 
			{
				st.setSelected(true);
				Log.d("NhapDonHangSearch", "duoc chon:MaSP " + spSearchList.get(i).getId());
			}
			stateList.add(st);
		}
		// stateList keeps every row, and stateListS holds the rows that pass the current filter.
		stateListS.addAll(stateList);
		dataAdapter.setData(stateListS);
		listView.setCacheColorHint(0);
		
		
		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
	    try
	    {
	    	// The list fills the screen minus 209 dp of other UI. For example, at density 2 this
	    	// is (int)(418 + 0.5) = 418 px, so a 1920 px screen gives 1502 px. If that fails, 70%
	    	// of the screen is used.
	    	int viewHeight = 209;
	        float density = getResources().getDisplayMetrics().density;
	        int viewHeightPixels = (int)(viewHeight * density + 0.5f);
	    	layoutParams.height = (screenHeight-viewHeightPixels);
	    }
	    catch(Exception ex)
	    {
        	layoutParams.height = screenHeight*7/10;
	    }  
	    listView.setLayoutParams(layoutParams); 
    	
		
		listView.setAdapter(dataAdapter); 
		// The search text is cleared before the watcher is attached.
		inputSearch.setText("");
		
		//enable text filtering for the filter to work
		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) 
			{
				// Rebuilds stateListS on every edit from all of stateList. A row matches when the
				// typed text is no longer than its name and appears in either its name or its
				// code.
				String st_search = Model.replaceAEIOU(s.toString().toLowerCase());
				int st_length = st_search.length();
				
				stateListS.clear();
				for (int i = 0; i < stateList.size(); i++) 
				{
					String s_ten = Model.replaceAEIOU(stateList.get(i).getName().toLowerCase());
					String s_ma = Model.replaceAEIOU(stateList.get(i).getCode().toLowerCase());
					
					// Both the item text and the code are normalised with replaceAEIOU and
					// lower-cased. The typed text is normalised the same way.
					if(st_length <= s_ten.length() && (s_ten.trim().contains(st_search) || s_ma.trim().contains(st_search)))	
						stateListS.add(stateList.get(i));
				}
				// setData copies the filtered rows into the adapter's own list, and the
				// notification redraws the rows.
				dataAdapter.setData(stateListS);
				dataAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		btnXoaSearch.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				inputSearch.setText("");
			}
		});
		btnBackSearch.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Closes the panel without adding rows. Resetting temp_Nhom makes the next
				// LocSanPham call rebuild, and the selection is dropped.
				temp_Nhom = "zzzzzz";
				spDaChonList.clear();
				spSearchList.clear();
				
				if(stateList!=null)stateList.clear();
				if(stateListS!=null)stateListS.clear();
				
				listView.removeAllViewsInLayout();
				dataAdapter.clear();
				currentPos = -1;
				layoutSearch.setVisibility(View.GONE);
				topLayout.setVisibility(View.VISIBLE);
				layoutsp.setVisibility(View.VISIBLE);
		    	layouttt.setVisibility(View.VISIBLE);
			}
		});

	}
	
	void checkButtonClick()
	{
		// Handler for the confirm button. It adds the ticked products as rows, then closes the
		// panel the same way the back button does.
		Button myButton = (Button) findViewById(R.id.findSelected);
		myButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (currentPos==-1) //khi chưa chọn từ AutoComplete
				{
					// The list is walked backwards because each product is inserted at the top.
					// Ticking A, B and C adds C, then B, then A, so the table shows A, B, C.
					for (int j = spDaChonList.size() - 1; j >= 0; j--) 
					{
						Sanpham2 sp = spDaChonList.get(j);
						Them_SanPham_Search(sp);
					}
				}
								
				temp_Nhom = "zzzzzz";
				spDaChonList.clear();
				spSearchList.clear();
				
				if(stateList!=null)stateList.clear();
				if(stateListS!=null)stateListS.clear();
				
				listView.removeAllViewsInLayout();
				dataAdapter.clear();
				currentPos = -1;
				layoutSearch.setVisibility(View.GONE);
				topLayout.setVisibility(View.VISIBLE);
				layoutsp.setVisibility(View.VISIBLE);
		    	layouttt.setVisibility(View.VISIBLE);
			}
		});
	}
	
	void Them_SanPham_Search(Sanpham2 sp)
	{
		
		TableRow row = new TableRow(Activity_Tonkhocuahieu.this);
		row.setBaselineAligned(false); 
		row.setLayoutParams(paramRow);
		
		// A copy of the product is stored for the row, so later edits go to the copy.
		Sanpham2 temp = new Sanpham2(sp.getId(), sp.getMa(), sp.getTenCoDau(), sp.getDongia(),
				sp.getSoluong(), sp.getScheme(), sp.getAvailable(), sp.ptCKTT, sp.ptCKDLN, sp.getCKSP());
		// The row's product and each per-row view are inserted at index 0, matching the row's
		// position in the table.
		temp_spList.add(0, temp);

		EditText editMa1 = createEditMaSP(sp.getId());
		editMa.add(0, editMa1);
		
		TextView editTenSp = createEditBtnTenSP(sp.getTen() + " ("+sp.getDonvitinh()+")", true, sp);
		editTen2.add(0, editTenSp);
		
		Button xoa = createBtnClear(View.VISIBLE);
		editXoa.add(0, xoa);
		
		EditText editTon2 = createEditTon(sp.getAvailable(), false);
		editTon.add(0, editTon2);
		
		EditText editsl = createEditSoluongSP(sp.getSoluong(), true);
		editSoluong.add(0, editsl);

		EditText editTongTien = new EditText(Activity_Tonkhocuahieu.this);
		editTongTien.setWidth((int)dip2px(150));
		editTongTien.setEnabled(false);
		editTongTien.setTextSize(12);
		editTongTien.setTextColor(NORMAL_ROW_TEXT_COLOR);
		// The visible row holds only the name, the quantity box and the clear button.
		row.addView(editTenSp);
		row.addView(editsl);
		row.addView(xoa);
		tbContent.addView(row,0);
		
	}
	
	void click_apkhuyenmai()
	{
		// Ignores the click while a save is in progress, and sets the flag until the server
		// answers.
		if (!dangXuLy) 
		{
			setDangXuLy(true);
			Log.d("NhapDonHangActivity", "btnApKhuyenMai: onClick...");
			dh_spList = createSpList();
			if (dh_spList.size() == 0) 
			{
				Model.ThongBao(Activity_Tonkhocuahieu.this, "Lỗi", "Không có sản phẩm nào được nhập số lượng");
				setDangXuLy(false);
			} 
			else 
			{
				danhsachsp = "";
				if (dh_spList.size() > 0) 
				{
					for (int i = 0; i < dh_spList.size(); i++) 
					{
						// Each line is encoded as id_quantity followed by ";". Two lines give
						// "A_5;B_12;", and the trailing ";" is cut off below.
						danhsachsp += dh_spList.get(i).getMa() + "_" + dh_spList.get(i).getSoluong() + ";";
					}
					danhsachsp = danhsachsp.substring(0, danhsachsp.length() - 1);
					
					Luutonkho(danhsachsp);
				}
			}
		}
	}
	
	private String danhsachsp = "";
	private void Luutonkho(String danhsachsp)
	{
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		
		// Sends the customer, salesperson, distributor and encoded product string to
		// TonKho_Khachhang.
		params.put("khId", khId);
   		params.put("ddkdId",info.ddkdId);
   		params.put("chuoisanpham",danhsachsp);
   		params.put("NPP_FK",info.nppId);
   		
   		MyAsyncTask async = new MyAsyncTask(info, params, "TonKho_Khachhang", true, Activity_Tonkhocuahieu.this);
		
            async.setOnResultsListener(new GetResponse() 
            {
				@Override
				public void getData(String response, boolean isOk) 
				{
					Log.d("Response", "----------" + response);
					// The busy flag is cleared on any response. Only a successful one shows the
					// server text to the user.
					setDangXuLy(false);
					if(isOk)
	        		{
						Model.ThongBao(Activity_Tonkhocuahieu.this, "Thông Báo", response);
	        		}
				}
			});
            
            async.execute();
		}

    private void Khoitao()
	{
		// Empties the table and every per-row list together, so the screen starts with no rows
		// once the products have loaded.
		setDangXuLy(true);
		tbContent.removeAllViews();
		editMa.clear();   
		editTen2.clear();
		editDongia.clear();
		editSoluong.clear();
		editSoluongThung.clear();
		editTon.clear();
		editXoa.clear();
		temp_spList.clear();

		setDangXuLy(false);
		tbContent.refreshDrawableState();
	}
	
	/**
	 * Adapter for the product search list; each row is a checkbox that
	 * selects or deselects a product.
	 */
	public class MyCustomAdapter extends ArrayAdapter<States> {
		
		/**
		 * The adapter's own copy of the rows, which getView reads. The row count comes from the
		 * list passed to super, so setData must follow each change to that list.
		 */
		private ArrayList<States> stateList = new ArrayList<States>();
 
		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<States> objects) {
			super(context, textViewResourceId, objects);
			this.stateList.addAll(objects);
		}
		public void setData(ArrayList<States> data) {
			this.stateList.clear();
			this.stateList.addAll(data);
		}
		
		@Override
		public Filter getFilter(){  
			return super.getFilter();   
		} 
		
		private class ViewHolder {
			TextView code;
			CheckBox name;
		}
 		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.state_info, parent, false);
				
				holder = new ViewHolder();

				holder.code = (TextView) convertView.findViewById(R.id.code);
				holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
				convertView.setTag(holder);
				
				// The listener is attached once per inflated view and reads the row from the
				// checkbox tag, so a reused view acts on the row it currently shows.
				holder.name.setOnClickListener( new View.OnClickListener() 
				{  
					public void onClick(View v) 
					{   
						CheckBox cb = (CheckBox) v ;
						States state = (States) cb.getTag();
						
						if (currentPos==-1) //khi chưa chọn từ AutoComplete
						{
							state.setSelected(cb.isChecked());
							// Finds the product by its id in spMaSearchList and then takes it from
							// spSearchList, which relies on the two lists sharing indices.
							int idx = spMaSearchList.indexOf(state.getCode());
							if (state.isSelected()) 
							{
								spDaChonList.add(spSearchList.get(idx));
							} 
							else 
							{
								Log.d("NhapDonHangSearch", "duoc chon: " + spSearchList.get(idx).getTenCoDau());
								Log.d("NhapDonHangSearch", "vitri: " + idx);
								spDaChonList.remove(spSearchList.get(idx));
							}
						}
						else if(currentPos>=0)
						{
							int idx = spMaSearchList.indexOf(state.getCode());
							Sanpham2 sanpham = spSearchList.get(idx);
							
							// Replaces row currentPos with the chosen product, copies it into
							// temp_spList, clears the quantity, and closes the panel.
							editTen2.get(currentPos).setTag(sanpham);
							editTen2.get(currentPos).setText(sanpham.getTen());
							
							editDongia.get(currentPos).setText(sanpham.tiensauvat);
							editTon.get(currentPos).setText(sanpham.getAvailable());
							editMa.get(currentPos).setText(sanpham.getId());
							
							Sanpham2 temp = new Sanpham2(sanpham.getId(), sanpham.getId(), sanpham.getTenCoDau(),
									sanpham.getDongia(), sanpham.getSoluong(), sanpham.getScheme(),
									sanpham.getAvailable(), sanpham.ptCKTT, sanpham.ptCKDLN, sanpham.getCKSP());
							temp_spList.set(currentPos, temp);
							
							editSoluong.get(currentPos).setText("");
							
							temp_Nhom = "zzzzzz";
							spDaChonList.clear();
							spSearchList.clear();
							
							if(stateList!=null)stateList.clear();
							if(stateListS!=null)stateListS.clear();
							
							listView.removeAllViewsInLayout();
							dataAdapter.clear();
							currentPos = -1;
							layoutSearch.setVisibility(View.GONE);
							topLayout.setVisibility(View.VISIBLE);
						}
						else
						{
							Model.ThongBao(Activity_Tonkhocuahieu.this, "Lỗi", "Không lấy được vi trí :" + currentPos);
						}
					}
				});  
			}
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Binds the row from the adapter's copy. Setting the tag here lets the shared click
			// listener find the current row.
			States state = stateList.get(position);
			holder.code.setText("");
			holder.name.setText(state.getName());
			holder.name.setChecked(state.isSelected());
			holder.name.setTag(state);
 
			return convertView;
		}
	}
}
