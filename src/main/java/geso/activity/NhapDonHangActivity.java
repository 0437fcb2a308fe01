/*
 * Order-entry screen that loads a customer's product and promotion data from the server, lets the
 * user build a table of product rows, totals them, applies promotions, accumulation and points
 * programmes, then saves a new order or updates an existing one. Each visible table row is
 * mirrored by the entry at the same index in a set of parallel lists (editMa, editSoluong,
 * temp_spList and the rest), and TinhTien re-reads those lists after every edit to refresh the
 * totals. Server work runs either through MyAsyncTask result listeners or on worker threads that
 * post to Handlers created on the UI thread. Static flags such as isNew, apKmF, isApLaiTL and
 * needToReload, together with dh_spList and ctkmList, carry state between the promotion step, the
 * save step and later rebuilds of the table.
 */
package geso.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import geso.Adapter.CustomAdapterTLDB;
import geso.Adapter.CustomListAdapterCTTL;
import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import org.json.JSONArray;
import org.json.JSONException;
import geso.model.CTTL;
import geso.model.Ctkhuyenmai;
import geso.model.Cttrungbay;
import geso.model.CustomKeyboard;
import geso.model.DataRs;
import geso.model.DonhangList;
import geso.model.KhuyenMai;
import geso.model.Model;
import geso.model.Sanpham2;
import geso.model.Save;
import geso.model.States;
import geso.model.TichLuy;
import geso.model.TonKho;
import geso.model.Update;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;
import geso.view.AutoButtonBackground;
import geso.view.BaoCaoDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The suppressed warnings come from deprecated platform calls used throughout, such as
 * Display.getWidth/getHeight, FILL_PARENT, setBackgroundDrawable, ProgressDialog and the
 * no-argument Handler constructor.
 */
@SuppressWarnings("deprecation")
public class NhapDonHangActivity extends Activity implements TextWatcher
{
	/**
	 * Static and shared by every instance; onCreate fills it from the "info" extra and finishes
	 * the activity if it is still null afterwards, so the code after that check reads it without
	 * null checks.
	 */
	static MainInfo info;
	public static boolean runOnline;
	/**
	 * Chooses how onCreate parses its extras: 0 reads the new-order keys and any other value reads
	 * a different key set. The value 2 also skips wiring the editing listeners and makes
	 * setDangXuLy do nothing, and only 0 triggers checkDoanhSoKH.
	 */
	public static int isNew = 0;
	/**
	 * Static ids read from the extras in onCreate; khId is sent with most server calls on this
	 * screen, while ddkdId and nppId are only logged here because requests use info.ddkdId and
	 * info.nppId instead.
	 */
	static String khId = "", ddkdId = "",  nppId = "";
	/**
	 * Static, so when an extra is missing or fails to read, the value from the previous order is
	 * kept; tinhck seeds the ChietKhau field and xuatkhau is copied into the Save and Update
	 * objects.
	 */
	public static String tinhck = "0", xuatkhau = "0";
	String TAG = "NhapDonHangActivity";
	
	/**
	 * Last group id passed to LocSanPham, which returns early when asked for the same group again.
	 * Closing the search resets it to a different sentinel so the next LocSanPham call rebuilds
	 * the list even for the group shown last time.
	 */
	String temp_Nhom = "zzz";
	/**
	 * Raw text from Cttrungbay.getChuongTrinhTBTL, written by the worker thread in
	 * LoadChuongTrinhTBTL; the imagebtnchon handler splits it on "-,-" into entries of six
	 * "@"-separated fields.
	 */
	String ketquatrungbay = "";
	EditText  chietKhau, STGiam;
	TextView   ckThangTV, thanhTien, ThanhTienCK,  ThanhTienTT;
	
	/**
	 * stateList holds one States entry per product of the current search; stateListS is the
	 * filtered subset that dataAdapter counts and shows, rebuilt on every change in inputSearch.
	 */
	ArrayList<States> stateList = new ArrayList<States>();
	ArrayList<States> stateListS = new ArrayList<States>();
	MyCustomAdapter dataAdapter = null;
	ListView listView = null;
	ImageButton btnXoaSearch = null;
	EditText inputSearch = null;
	Button btnBackSearch = null;
	/**
	 * Static codes read from the extras and copied unchanged into the Save and Update objects when
	 * the order is stored.
	 */
	public static String loaiNPP = "0";
	public static String loaiThanhToan = "0";
	CheckBox checkBox_xhdd =null;
	/**
	 * Mirrors checkBox_xhdd and is passed as the first argument of every online save or update
	 * call.
	 */
	boolean ischeckHDD=false;
	
	/**
	 * Busy flag written only through setDangXuLy; click_apkhuyenmai and laydiemtlKM do nothing
	 * while it is true, so a second promotion or points request cannot start before the first one
	 * finishes.
	 */
	boolean dangXuLy = false;
	ImageButton timkiemSp = null;
	ImageButton imagebtnchon;
	Button btnThemSP = null, btnApKhuyenMai = null, btnLuu = null,backBtn;
	Spinner nhomsanphamSp;
	/**
	 * Group id chosen in nhomsanphamSp; it stays empty until the group list has loaded, and an
	 * empty id makes LocSanPham list every product.
	 */
	public String nspId = "";
	/**
	 * Warehouse id sent with getSanphamListDS; it stays empty unless the spinner filled by LoadKho
	 * sets it, and each such selection reloads the product list.
	 */
	String kho_fk = "";
	EditText edittienkmdiem;
	TextView ngayNhap = null, soDonHang = null, khInfo = null;
	TableLayout tbContent = null;
	RelativeLayout topLayout;
	/**
	 * Read in onStart: when it and apKmF are both true the order is saved again through clickLuu,
	 * and the flag is cleared first so the save does not repeat on the next start.
	 */
	public static boolean needToReload = false;
	/**
	 * Pairs from Sanpham2.NhomSanPham_getList, with the id at index 0 and the label at index 1.
	 */
	List<String[]> nspList = new ArrayList<String[]>();
	List<TonKho> tonkhoList = null;
	/**
	 * Static; true once promotions have been applied to the current product list. luu2 saves
	 * straight away when it is set and clears it, otherwise it first asks whether promotions
	 * should be applied.
	 */
	public static boolean apKmF = false;
	public static boolean checkTk = false;
	/**
	 * Parallel per-row lists: index i in each refers to the i-th child row of tbContent. Every
	 * insertion (Khoitao, ThemSanPhamKMRow, Them_SanPham_Search) and removal (XoaTenSanPham)
	 * updates them at the same index, so TinhTien and createSpList can read one row through a
	 * single index. isTlList holds a row type, and createTLThem picks rows whose value is 2.
	 */
	List<Integer>isTlList=new ArrayList<Integer>();
	List<Double>vatList=null;
	List<EditText> editMa = null;
	List<TextView> editTen2 = null;
	List<EditText> editDongia = null;
	List<EditText> editTon = null;
	List<EditText> editSoluong = null;
	List<EditText> editSoluongThung = null;
	List<EditText> editCtkm = null;
	List<Button> editXoa = null;
	List<EditText> editThanhtien = null;
	List<EditText> editDiem = null;
	
	LinearLayout line1 = null, line2 = null, line3 = null, line4 = null, line5 = null;
	
	List<Sanpham2> spAutocompleteList = new ArrayList<Sanpham2>();
	/**
	 * One Sanpham2 per table row, promotion rows included, read by TinhTien for unit price, points
	 * and VAT. Static, like dh_spList, which holds the product rows Khoitao draws and is replaced
	 * by every createSpList call.
	 */
	public static List<Sanpham2> temp_spList;
	public static List<Sanpham2> dh_spList;
	
	/**
	 * Products offered by the current search; spMaSearchList holds their codes at the same index
	 * so a ticked States entry is mapped back to its product by code, and spDaChonList collects
	 * the products ticked in add mode.
	 */
	List<Sanpham2> spSearchList = new ArrayList<Sanpham2>();
	List<String> spMaSearchList = new ArrayList<String>();
	List<Sanpham2> spDaChonList = new ArrayList<Sanpham2>();
	
	/**
	 * Promotions for the current order, filled by getKhuyenMai or reloaded from the saved order in
	 * LuuThongTinDonHang; Khoitao and ThemSanPham_KhuyenMai turn its entries into red promotion
	 * rows.
	 */
	public static List<Ctkhuyenmai> ctkmList, cttlList;
	
	ProgressDialog apKmDialog = null, saveDialog = null;
	
	/**
	 * dhId stays empty for a new order until the first successful save stores the id the server
	 * returned; result is "1" on success and message holds the server text shown afterwards.
	 */
	public String dhId = "", message = "",result = "";
	/**
	 * Result pair from XoaTichLuy: status at index 0, "1" on success, and the message at index 1.
	 */
	public String[] ketqua = {"",""};
	/**
	 * Optional fourth element of a save result; the save handler shows it in a report dialog only
	 * when it is longer than 10 characters.
	 */
	public String thongtinsp = "";
	Spinner spinnerTbh = null;
	/**
	 * Static. When false, adding, replacing or deleting products first asks for confirmation and
	 * sets it back to true, while typing a quantity sets it true directly. clickLuu sends
	 * createTLThem rows only while it is false, and it is forwarded to every save and update call.
	 */
	public static boolean isApLaiTL = true;
	/**
	 * Row being replaced by the search screen; -1 means the search adds ticked products as new
	 * rows instead, and every path that closes the search resets it to -1.
	 */
	int currentPos = -1;
	
	RelativeLayout layoutSearch = null;
	RelativeLayout layoutNhapSanPham = null;
	AutoCompleteTextView textNhapSanPham  = null;
	Button  btnChonSanPham = null;
	Button btnLuuDon =null;
	Button btnChot = null;
	ImageButton btnXoaSanPham = null;
	TextView txtHeaderSanPham = null, txtHeaderGia = null, txtHeaderSlLe = null, txtHeaderXoaHet = null, txtHeaderTT = null;
	LinearLayout layoutSPList = null;

	/**
	 * Promotion rows use the lighter background and red text so they stand apart from product
	 * rows.
	 */
	int NORMAL_ROW_BG_COLOR = Color.parseColor("#EEEEEE");
	int KM_ROW_BG_COLOR = Color.parseColor("#F7F7F7");
	int NORMAL_ROW_TEXT_COLOR = Color.parseColor("#000000");
	int KM_ROW_TEXT_COLOR = Color.parseColor("#FF0000");
	/**
	 * Drawable used as background for name, amount and points cells and for clear buttons.
	 */
	int RS_COLOR = R.drawable.btn_color;
	int ROW_TEXT_SIZE = 18;

	/**
	 * Built once in onCreate from the screen size and shared by every row, so all rows line up
	 * with the header widths set there.
	 */
	TableRow.LayoutParams paramRow, paramTenSP, paramSoLuong, paramClear, 
		paramDonGia,  paramSoLuongThung, paramTon, paramSoLuongDenghi, paramThanhTien, paramDiem;
	LinearLayout.LayoutParams paramSPList ;
	/**
	 * Static, filled in onCreate and reused to size the search list and the product drop-down.
	 */
	public static int screenHeight;
	public static int screenWidth;
	
	/**
	 * Registered on the discount, reduction and quantity fields so they use the keyboard defined
	 * by R.xml.hexkbd.
	 */
	CustomKeyboard mCustomKeyboard;  

	TextView txtTongDiem,txtsodiem,txtsodiemDH;
	public static String  tongcong = "0";
	public LinearLayout wrapLayout;
	public LinearLayout loadingLayout;
	
	Spinner  spinnerTLD;
	public static String chitieuId="1";
	
	/**
	 * Constructed with the activity on the main thread, so handleMessage runs on the UI thread;
	 * the worker in LoadChuongTrinhTBTL posts to it only to dismiss the progress dialog once
	 * ketquatrungbay is set.
	 */
	private Handler uiLoadCallbacktb = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (saveDialog != null)
				saveDialog.dismiss();
		}
	};
	
	/**
	 * khuyenmaiList backs spinnerTLD; ctkmDiemId is the points programme chosen there and is sent
	 * with promotion, points and save requests. sumDiemKM holds the points total returned by
	 * TinhDiemKhuyenMai and is what TinhTien shows as the order's points.
	 */
	List<KhuyenMai> khuyenmaiList;
	String ctkmDiemId = "";
	double diemtamtrongdonnay=0;
	double sumDiemKM=0.0;
	
	/**
	 * Builds the layout parameters, binds views, reads the extras according to isNew, wires the
	 * listeners and starts the server loads; the loads are asynchronous, so their results can
	 * arrive in any order and the table is first filled when getSanphamListDS answers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nhapdonhang);
		// Cleared so a new instance does not resume a save in onStart that was requested for an
		// earlier one.
		needToReload = false;

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// Column widths are percentages of the screen width and the row height is one eighteenth
		// of the screen height; for a 1080 by 1920 screen h1 is 432, h2 to h4 and h6 are 108, h5
		// is 216 and rowTop is 106 pixels.
		int rowTop = (screenHeight * 1/18);
		int h1 = screenWidth * 40 / 100, h2 = screenWidth * 10 / 100, h3 = screenWidth * 10 / 100,
				h4 = screenWidth * 10 / 100, h5 = screenWidth * 20 / 100,h6 = screenWidth * 10 / 100;

		paramRow = new TableRow.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		paramRow.setMargins(1, 2, 1, 0);

		paramTenSP = new TableRow.LayoutParams(h1, rowTop);
		paramTenSP.setMargins(0, 1, 1, 0);

		paramSoLuongThung = new TableRow.LayoutParams(h2, rowTop);
		paramSoLuongThung.setMargins(0, 1, 1 , 0);

		paramSoLuong = new TableRow.LayoutParams(h3, rowTop);
		paramSoLuong.setMargins(0, 1, 1, 0);

		// The clear button is a rowTop by rowTop square.
		paramClear = new TableRow.LayoutParams(rowTop, rowTop);
		paramClear.setMargins(0, 0, 5, 0);

		paramSoLuongDenghi = new TableRow.LayoutParams(h1, rowTop);

		paramDonGia = new TableRow.LayoutParams(h2, rowTop);
		
		paramThanhTien = new TableRow.LayoutParams(h5, rowTop);
		
		paramDiem = new TableRow.LayoutParams(h4, rowTop);
		
		// Zero width, so the stock column takes no horizontal space even though every row adds it.
		paramTon = new TableRow.LayoutParams(0, rowTop);

		paramSPList = new TableRow.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Quantity fields created later are registered with this keyboard in createEditSoluongSP
		// and createEditSoluongThungSP.
		mCustomKeyboard = new CustomKeyboard(NhapDonHangActivity.this, R.id.keyboardview, R.xml.hexkbd);
		btnLuuDon = (Button) findViewById(R.id.btnLuuDon);
		btnChot = (Button)findViewById(R.id.btnChot);
		editMa = new ArrayList<EditText>();
		editTen2 = new ArrayList<TextView>();
		editDongia = new ArrayList<EditText>();
		editTon = new ArrayList<EditText>();
		editSoluong = new ArrayList<EditText>();
		editSoluongThung = new ArrayList<EditText>();
		editCtkm = new ArrayList<EditText>();
		editXoa = new ArrayList<Button>();
		editThanhtien = new ArrayList<EditText>();
		vatList = new ArrayList<Double>();
		editDiem = new ArrayList<EditText>();
		isTlList=new ArrayList<Integer>();
		temp_spList = new ArrayList<Sanpham2>();
		// The adapter starts on the empty stateListS; displayListView fills that list each time
		// the search screen opens.
		dataAdapter = new MyCustomAdapter(this, R.layout.state_info, stateListS );
		listView = (ListView) findViewById(R.id.listView1);
		btnXoaSearch = (ImageButton) findViewById(R.id.btnXoaSearch);
		inputSearch = (EditText) findViewById(R.id.inputSearch);
		btnBackSearch = (Button) findViewById(R.id.btnBackSearch);
		txtsodiem = (TextView)findViewById(R.id.txtsodiem);
		txtsodiemDH = (TextView)findViewById(R.id.txtsodiemDH);
		topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		tbContent = (TableLayout) findViewById(R.id.tbSpContent);
		wrapLayout = (LinearLayout) findViewById(R.id.wrapLayout);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		
		txtHeaderSanPham = (TextView) findViewById(R.id.txtHeaderSanPham);
		txtHeaderSanPham.setWidth(h1);
		txtHeaderGia = (TextView) findViewById(R.id.txtHeaderGia);
		txtHeaderGia.setWidth(h2);
		txtHeaderSlLe = (TextView) findViewById(R.id.txtHeaderSlLe);
		txtHeaderSlLe.setWidth(h3);
		txtHeaderTT = (TextView) findViewById(R.id.txtHeaderThanhTien);
		txtHeaderTT.setWidth(h5);
		txtHeaderTT = (TextView) findViewById(R.id.txtHeaderThanhTien);
		txtHeaderTT.setWidth(h5);
		txtHeaderXoaHet = (TextView) findViewById(R.id.txtHeaderXoaHet);
		txtHeaderXoaHet.setWidth(h6);
		
		layoutSPList = (LinearLayout )findViewById(R.id.layoutSPList);
		layoutSPList.setLayoutParams(paramSPList);
		
		layoutNhapSanPham = (RelativeLayout) findViewById(R.id.layoutNhapTenSanPham);
		layoutSearch = (RelativeLayout) findViewById(R.id.layoutSearch);

		txtTongDiem = (TextView)findViewById(R.id.TongDiem);

		textNhapSanPham = (AutoCompleteTextView) findViewById(R.id.textNhapSanPham);
		textNhapSanPham.setDropDownHeight(screenHeight * 7/10);

		btnChonSanPham = (Button) findViewById(R.id.btnChonSanPham);
		btnXoaSanPham = (ImageButton) findViewById(R.id.btnRemoveSanPham);

		spinnerTbh = (Spinner) this.findViewById(R.id.spinnerTbh);
		spinnerTLD = (Spinner) this.findViewById(R.id.spinnerTLD);

		line1 = (LinearLayout) findViewById(R.id.line1);
		line2 = (LinearLayout) findViewById(R.id.line2);
		line3 = (LinearLayout) findViewById(R.id.line3);
		line4 = (LinearLayout) findViewById(R.id.line4);
		line5 = (LinearLayout) findViewById(R.id.line5);

		ngayNhap = (TextView) findViewById(R.id.NgayNhap);
		imagebtnhm = (ImageView) findViewById(R.id.imagebtnhm);
		soDonHang = (TextView) findViewById(R.id.SoDonHang);

		thanhTien = (TextView) findViewById(R.id.ThanhTien);
		ThanhTienCK = (TextView) findViewById(R.id.ThanhTienCK);
		ThanhTienTT = (TextView) findViewById(R.id.ThanhTienTT);
		khInfo = (TextView) findViewById(R.id.khInfo);

		btnThemSP = (Button) findViewById(R.id.btnKtTonKho);
		btnApKhuyenMai = (Button) findViewById(R.id.btnApKhuyenMai);
		btnLuuDon  = (Button)  findViewById(R.id.btnLuuDon);
		STGiam = (EditText) findViewById(R.id.STGiam);
		btnLuu = (Button) findViewById(R.id.btnLuu);
		btnLuu.setVisibility(View.GONE);
		backBtn = (Button) findViewById(R.id.btnBack);
		ckThangTV = (TextView)findViewById(R.id.thang);
	
		chietKhau = (EditText) findViewById(R.id.ChietKhau);
		mCustomKeyboard.registerEditText(chietKhau);
		mCustomKeyboard.registerEditText(STGiam);
		editTextGhichu = (EditText) findViewById(R.id.editTextGhichu);

		nhomsanphamSp = (Spinner) findViewById(R.id.nhomsanphamSp);
		timkiemSp = (ImageButton) findViewById(R.id.btnNSP);
		imagebtnchon =(ImageButton)findViewById(R.id.imagebtnchon);

		// Both are reset before the extras are read; khId is static, and dhId decides later
		// whether saving creates or updates an order.
		dhId = "";
		khId = "";

		String tenKH = "";

		try
		{
			Bundle bundle = getIntent().getExtras();
			// Each extra is read inside its own try, so one failing key only logs. The
			// CharSequence reads call toString and trim, which throw when the key is absent, so
			// the static value from before is kept.
			if (isNew == 0)
			{
				info = (MainInfo) bundle.getSerializable("info");
				runOnline = info.runOnline;
				try {khId = bundle.getString("khId");} catch (Exception e) {Log.d("khId .onCreate", "Exception Message = " + e.getMessage());}
				try {ddkdId = bundle.getString("ddkdId");} catch (Exception e) {Log.d("ddkdId=.onCreate", "Exception Message = " + e.getMessage());}
				try {nppId = bundle.getString("nppId");} catch (Exception e) {Log.d("nppId=.onCreate", "Exception Message = " + e.getMessage());}
				try {ngayNhap.setText(bundle.getCharSequence("NgayDonHang"));} catch (Exception e) {Log.d("ngayNhap..onCreate", "Exception Message = " + e.getMessage());}
				try {dhId = bundle.getString("SoDonHang");} catch (Exception e) {Log.d("dhId = .onCreate", "Exception Message = " + e.getMessage());}
				try {tinhck = bundle.getCharSequence("tinhchietkhau").toString().trim();} catch (Exception e) {Log.d("tinhck=.onCreate", "Exception Message = " + e.getMessage());}
				try {xuatkhau = bundle.getCharSequence("XuatKhau").toString().trim();} catch (Exception e) {Log.d("xuatkhau=.onCreate", "Exception Message = " + e.getMessage());}
				try {loaiNPP = bundle.getCharSequence("loaiNPP").toString().trim();} catch (Exception e) {Log.d("loaiNPP=.onCreate", "Exception Message = " + e.getMessage());}
				try {loaiThanhToan = bundle.getCharSequence("loaiThanhToan").toString().trim();} catch (Exception e) {Log.d("loaiThanhToan", "Exception Message = " + e.getMessage());}
				
				// The discount field is left unchanged when tinhck is empty.
				if (tinhck.length() > 0)
					chietKhau.setText(tinhck);
			}
			else
			{
				// For any other isNew value the ids are read under different keys, and the
				// customer name, discount, reduction amount, note, points and the chosen points
				// programme are restored as well.
				info = (MainInfo) bundle.getSerializable("info");
				runOnline = info.runOnline;
				try {dhId = bundle.getString("SoDonHang");} catch (Exception e) {Log.d("dhId =  .onCreate", "Exception Message = " + e.getMessage());}
				try {ngayNhap.setText(bundle.getString("ngaynhap"));} catch (Exception e) {Log.d("ngayNhap =  .onCreate", "Exception Message = " + e.getMessage());}
				try {khId = bundle.getString("khId");} catch (Exception e) {Log.d("khId =  .onCreate", "Exception Message = " + e.getMessage());}
				try {tenKH = bundle.getString("khTen");} catch (Exception e) {Log.d("tenKH =  .onCreate", "Exception Message = " + e.getMessage()); tenKH = "";}
				
				String ck = "";
				try {ck = bundle.getString("ChietKhau").trim();} catch (Exception e) {Log.d("ck =  .onCreate", "Exception Message = " + e.getMessage());}
				try {loaiNPP = bundle.getString("loaiNPP").trim();} catch (Exception e) {Log.d("loaiNPP =  .onCreate", "Exception Message = " + e.getMessage());}
				try {loaiThanhToan = bundle.getString("loaiThanhToan").trim();} catch (Exception e) {Log.d("loaiThanhToan", "Exception Message = " + e.getMessage());}
				try {xuatkhau = bundle.getString("xuatkhau").trim();} catch (Exception e) {Log.d("xuatkhau =  .onCreate", "Exception Message = " + e.getMessage());}
				
				// Bundle.getDouble returns 0.0 for a missing key, so the reduction field then
				// shows zero.
				double stiengiam= bundle.getDouble("SOTIENGIAM");
				STGiam.setText(Model.dfInt.format(stiengiam));
				
				if (ck.length() > 0)
					chietKhau.setText(ck);
				
				// A note of "anyType{}" is replaced by a single space. If the note extra is
				// missing, equals throws and the outer catch skips the remaining assignments,
				// including the points and ctkmDiem_fk.
				String ghichu = bundle.getString("ghichu");
				if(ghichu.equals("anyType{}"))
					ghichu =" ";
				editTextGhichu.setText(ghichu);
				String sodiem = bundle.getString("SoDiemCTKM");
				Log.d("extras SoDiemCTKM", "onCreate: "+sodiem);
				txtsodiemDH.setText(sodiem);
				// ctkmDiem_fk lets LoadKhuyenMaiDiem preselect the stored points programme in
				// spinnerTLD.
				try{ctkmDiem_fk=bundle.getString("ctkmDiem_fk");}catch (Exception e){}
				Log.d("NhapDonHang", "khởi tạo lại đơn  = "+ctkmDiem_fk);
			}
			Log.d("NhapDonHang", "ghichu = "+bundle.getString("ghichu"));
			Log.d("NhapDonHang", "khId = "+khId);
			Log.d("NhapDonHang", "ddkdId = "+ddkdId);
			Log.d("NhapDonHang", "nppId = "+nppId);
			
			Log.d("NhapDonHang", "khId = "+info.khId);
			Log.d("NhapDonHang", "ddkdId = "+info.ddkdId);
			Log.d("NhapDonHang", "nppId = "+info.ddkdId);
		}
		catch (Exception e)
		{
			Log.d(".onCreate", "Exception Message = " + e.getMessage());
		}

		// Without info nothing else can run, so a message is left in MainActivity.message and the
		// activity closes before any listener is wired.
		if (info == null)
		{
			MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
			finish();
			return;
		}
		// The customer label uses the name from the extras and falls back to info.currentKh when
		// it is empty.
		if (tenKH.equals(""))
			khInfo.setText(info.currentKh.getTenKh());
		else
			khInfo.setText(tenKH);
		
		// Editing and saving listeners are wired only when isNew is not 2; with 2 the clear-all
		// header, reduction field, search, save, promotion and btnChot controls get no handlers
		// here.
		if(isNew!=2)
		{
			txtHeaderXoaHet.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// When isApLaiTL is false the clear-all asks first, and confirming sets it
					// back to true; either way every row is removed from the table and the row
					// lists, then TinhTien recomputes the totals for the empty table.
					if (!isApLaiTL)
					{
						AlertDialog.Builder dialog = new AlertDialog.Builder(NhapDonHangActivity.this);
						dialog.setTitle("Thông báo");
						dialog.setMessage("Xóa sản phẩm sẽ tính chiết khấu lại từ đầu, bạn có xóa thêm sản phẩm?");
						dialog.setPositiveButton("Có",new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface arg0, int arg1)
							{
								isApLaiTL = true;
								tbContent.removeAllViews();
								editMa.clear();
								editTen2.clear();
								editDongia.clear();
								editSoluong.clear();
								editSoluongThung.clear();
								editTon.clear();
								editCtkm.clear();
								editXoa.clear();
								editThanhtien.clear();
								editDiem.clear();
								vatList.clear();
								isTlList.clear();
								temp_spList.clear();
								TinhTien();
							}
						}
						);
						dialog.setNegativeButton("Không",new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
							}
						}
						);
						dialog.show();
					}
					else
					{
						tbContent.removeAllViews();
						editMa.clear();
						editTen2.clear();
						editDongia.clear();
						editSoluong.clear();
						editSoluongThung.clear();
						editTon.clear();
						editCtkm.clear();
						editXoa.clear();
						editThanhtien.clear();
						vatList.clear();
						isTlList.clear();
						temp_spList.clear();
						TinhTien();
					}
				}
			});
			
			// Every change to the reduction amount recomputes the totals immediately.
			STGiam.addTextChangedListener(new TextWatcher()
			{
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void beforeTextChanged(CharSequence s, int start,int count, int after) { }
				public void afterTextChanged(Editable arg0) {TinhTien();	}
			});
			
			timkiemSp.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The magnifier button filters by the group chosen in nhomsanphamSp; btnThemSP
					// below passes an empty id so every product is listed.
					if (!isApLaiTL)
					{
						AlertDialog.Builder dialog = new AlertDialog.Builder(NhapDonHangActivity.this);
						dialog.setTitle("Thông báo");
						dialog.setMessage("Chọn sản phẩm sẽ tính KM lại từ đầu, bạn có chọn  sản phẩm?");
						dialog.setPositiveButton("Có",new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface arg0, int arg1)
							{
								isApLaiTL = true;
								LocSanPham(nspId);
							}
						}
						);
						dialog.setNegativeButton("Không",new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
							}
						}
						);
						dialog.show();
					}
					else {
						LocSanPham(nspId);
					}
				}
			});
			
			btnThemSP.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!isApLaiTL)
					{
						AlertDialog.Builder dialog = new AlertDialog.Builder(NhapDonHangActivity.this);
						dialog.setTitle("Thông báo");
						dialog.setMessage("Chọn sản phẩm sẽ tính chiết khấu lại từ đầu, bạn có chọn  sản phẩm?");
						dialog.setPositiveButton("Có",new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface arg0, int arg1)
							{
								isApLaiTL = true;
								LocSanPham("");
							}
						}
						);
						dialog.setNegativeButton("Không",new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
							}
						}
						);
						dialog.show();
					}
					else {
						LocSanPham("");
					}
				}
			});

			//trung bay
			if(dhId.length() > 0)
			{
				// btnChot is shown at start only for an order that already has an id; a save
				// through uiSaveCallback also makes it visible.
				btnChot.setVisibility(View.VISIBLE);
			}
			btnChot.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(NhapDonHangActivity.this);
					builder.setTitle("Thông Báo");
					builder.setMessage("Bạn chắc chắn muốn chốt đơn hàng ?");

					builder.setPositiveButton("Có", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							ChotDonhang();
						}
					})
					.setNegativeButton("Không", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					} );

					builder.show();
				}
			});
			//end trung bay
			btnLuuDon.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0) {
					// When special accumulation programmes exist but none is ticked, the user
					// confirms first. kiemtravuotdoanhso(true) then leads to
					// click_apkhuyenmai(true), which saves without asking the server for
					// promotions.
					if(listtichluydacbiet.size() > 0 && listidtichliudb.length() < 1){
						
						AlertDialog.Builder builder = new AlertDialog.Builder(NhapDonHangActivity.this);
						builder.setTitle("Thông Báo");
						builder.setMessage("Đơn hàng có chương trình tích lũy chưa chọn, bạn có muốn tiếp tục?");

						builder.setPositiveButton("Có", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								kiemtravuotdoanhso(true);
							}
						})
						.setNegativeButton("Không", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();
							}
						} );
						builder.show();
					}else{
						kiemtravuotdoanhso(true);
					}
				}
			});
			
			// Every path of this handler ends in kiemtravuotdoanhso(false), which asks the server
			// for promotions before saving; the special-accumulation check only adds a
			// confirmation. If khuyenmaiList has not been loaded yet, its size call throws and the
			// catch shows a generic error dialog.
			btnApKhuyenMai.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0) {

					try {
						if(listtichluydacbiet.size() > 0 && listidtichliudb.length() < 1){
							
							AlertDialog.Builder builder = new AlertDialog.Builder(NhapDonHangActivity.this);
							builder.setTitle("Thông Báo");
							builder.setMessage("Đơn hàng có chương trình tích lũy chưa chọn, bạn có muốn tiếp tục?");

							builder.setPositiveButton("Có", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									kiemtravuotdoanhso(false);
								}
							})
							.setNegativeButton("Không", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();
								}
							} );
							builder.show();
							return;
						}
						if(khuyenmaiList.size() > 0 && ctkmDiemId.length() < 1){
							kiemtravuotdoanhso(false);
							return;
						}
						kiemtravuotdoanhso(false);
					} catch (Exception e) {
						Log.e(TAG, "onClick: ", e );
						AlertDialog.Builder builder = new AlertDialog.Builder(NhapDonHangActivity.this);
						builder.setTitle("Thông Báo");
						builder.setMessage("Lỗi hệ thống. Xin hãy liên hệ với nhà phát triển");
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
							}
						} );
						builder.show();
					}
				}
			});
		}
		// Leaving asks for confirmation first; onBackPressed does the same.
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(NhapDonHangActivity.this);
				builder.setTitle("Thông Báo");
				builder.setMessage("Bạn có chắc chắn muốn thoát đơn hàng không?");

				builder.setPositiveButton("Có", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						finish();
					}
				})
				.setNegativeButton("Không", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				} );
				builder.show();
			}
		});
		
		imagebtnchon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// ketquatrungbay is split on "-,-" into entries and each entry on "@" into six
				// CTTL fields; an entry with fewer than six fields throws inside the try and is
				// skipped, so the dialog lists only complete entries.
				Log.e(TAG,"chtichlyt "+ ketquatrungbay);
				
				if (ketquatrungbay.trim().length() <= 0)
				{
					Toast.makeText(NhapDonHangActivity.this, "Không có CT Tích Lũy", Toast.LENGTH_SHORT).show();
				}else
				{
					ArrayList<CTTL> listmc =new ArrayList<CTTL>(); 
					List<String> phanphoi_items = new ArrayList<String>(Arrays.asList(ketquatrungbay.split("-,-")));
					Log.e(TAG,"xxx "+ phanphoi_items.size());
					for (int ii = 0; ii < phanphoi_items.size();ii++)
					{
						try {
							String idmuc = phanphoi_items.get(ii);
							List<String> idm = new ArrayList<String>(Arrays.asList(idmuc.split("@")));
							CTTL th = new CTTL(idm.get(0), idm.get(1), idm.get(2), idm.get(3), idm.get(4), idm.get(5));
							listmc.add(th);
						} catch (Exception ex)
						{
							Log.e(TAG,"loi "+ex);
						}
					}
					showdialog(listmc);
				}
			}
		});
		
		textView_tichlydb = (TextView) findViewById(R.id.textView_tichlydb);
		// These requests start in this order but finish independently. LoadSanPhamList calls
		// Khoitao when it answers, and LoadKhuyenMaiDiem ends with a TinhTien that runs before its
		// own response arrives.
		LoadChuongTrinhTBTL();
		createRsTichluyDacBiet(dhId,khId);
		LoadSanPhamList();
		LoadKhuyenMaiDiem();
		
		LoadNhomSanPhamList();
		
		// The turnover check runs only when isNew is 0.
		if (isNew == 0)
			checkDoanhSoKH();
		
		imagebtnhm.setOnClickListener (new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				getthongtinhmSP();
			}
		});
		
		checkBox_xhdd = (CheckBox) findViewById(R.id.checkBox_xhdd);
		
		// Both branches copy the checkbox state into ischeckHDD.
		checkBox_xhdd.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				boolean  checked = ((CheckBox)v).isChecked();
			
				if(checked)
				{
					ischeckHDD =checked; 
				}
				else
				{
					ischeckHDD =checked;
				}
			}
		});
	}
	//thong tin han muc san pham
	private void getthongtinhmSP()
	{
		// Sends the customer and distributor ids with the current time to the thongtinsp service
		// and shows any non-empty response in a BaoCaoDialog whose back button also closes this
		// order screen; an empty or failed response shows a notice instead.
		Map<String, Object> rawParams = new LinkedHashMap<String, Object>();
		rawParams.put("khId", info.khId);
		rawParams.put("nppId", info.nppId);
		rawParams.put("ngaynhap", Model.getDateTime());
		MyAsyncTask runner = new MyAsyncTask(info,rawParams, "thongtinsp", true, this);
		runner.setOnResultsListener(new GetResponse()
		{
			public void getData(String response, boolean status)
			{
				if(status)
				{
					Log.d("thongtinsp", response);
					if(response.length()>0)
					{
						final BaoCaoDialog bc = new BaoCaoDialog(NhapDonHangActivity.this, "Thông tin hạn mức SP");
						bc.getDialog().show();
						bc.ShowData(response);
						bc.backBtn.setText( "Về màn hình chính");
						bc.backBtn.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								bc.getDialog().dismiss();
								finish();
							}
						});
						bc.btnApprove.setVisibility(View.VISIBLE);
						bc.btnApprove.setText("Ở lại đơn hàng");
						bc.btnApprove.setOnClickListener(new View.OnClickListener()
						{		
							@Override
							public void onClick(View v)
							{
								bc.getDialog().dismiss();
							}
						});
					}else
						Model.ThongBao(NhapDonHangActivity.this, "Thông báo", "Không có sản phẩm hạn mức nào.");
				}else
					Model.ThongBao(NhapDonHangActivity.this, "Thông báo", "Không có sản phẩm hạn mức nào.");
			}
		});
		runner.execute();
	}
	
	/**
	 * When the checkDoanhSoKhachHang service answers exactly "1", a notice is shown and the
	 * add-product and promotion buttons are disabled; any other answer or a failed call leaves
	 * them enabled.
	 */
	private void checkDoanhSoKH()
	{
		Map<String, Object> rawParams = new LinkedHashMap<String, Object>();
		rawParams.put("khId", info.khId);
		MyAsyncTask runner = new MyAsyncTask(info,rawParams, "checkDoanhSoKhachHang", true, this);
		runner.setOnResultsListener(new GetResponse()
		{
			public void getData(String response, boolean status)
			{
				if(status)
				{
					Log.d("checkDoanhSoKhachHang", response);
					if(response.equals("1"))
					{
						Model.ThongBao(NhapDonHangActivity.this, "Thông báo", "Doanh số khách hàng này đã đạt hạng mức cho phép, bạn không thể tạo thêm đơn cho khách hàng này nữa!");
						btnThemSP.setEnabled(false);
						btnApKhuyenMai.setEnabled(false);
					}
				}
			}
		});
		runner.execute();
	}
	//chot don hang 
	private void ChotDonhang()
	{
		// Sends ddkdid from LoginActivity.info with khid, dhId and nppId to ChotDonHang; on
		// success the server text is toasted and the activity closes, otherwise an error dialog is
		// shown and the screen stays open.
		Map<String, Object> rawParams = new LinkedHashMap<String, Object>();
		rawParams.put("ddkdid", LoginActivity.info.ddkdId);
		rawParams.put("khid", khId);
		rawParams.put("dhId", dhId);
		rawParams.put("nppId", info.nppId);
		Log.d("ChotDonHang", rawParams.toString());
		MyAsyncTask runner = new MyAsyncTask(info,rawParams, "ChotDonHang", true, this);
		runner.setOnResultsListener(new GetResponse()
		{
			public void getData(String response, boolean status)
			{
				try{
					Log.d("ChotDonhang ", "----------" +response);
					if(status)
					{
						Toast.makeText(NhapDonHangActivity.this, ""+response, Toast.LENGTH_SHORT).show();
						NhapDonHangActivity.this.finish();
					}
					else
						ThongBao("Thông Báo", "Lỗi chốt đơn hàng");
				}catch(Exception e){}
			}
		});
		runner.execute();
	}
	//kiem tra khach hang sắp vuot doanh so
	private void kiemtravuotdoanhso(final boolean boquaApKm)
	{
		// Asks kiemtravuotdoanhso about the customer. When the first JSON object's RESULT is "1"
		// the user must confirm before continuing; other results and failed calls go straight to
		// click_apkhuyenmai. A response that is not JSON throws inside the try and nothing further
		// happens.
		Map<String, Object> rawParams = new LinkedHashMap<String, Object>();
		rawParams.put("ddkdid", LoginActivity.info.ddkdId);
		rawParams.put("khid", khId);
		Log.d("kiemtravuotdoanhso", rawParams.toString());
		
		MyAsyncTask runner = new MyAsyncTask(info,rawParams, "kiemtravuotdoanhso", true, this);
		runner.setOnResultsListener(new GetResponse()
		{
			public void getData(String response, boolean status)
			{
				try{
					Log.d("kiemtravuotdoanhso ", "----------" +response);
					if(status)
					{
						JSONArray jsArray = new JSONArray(response);
						if(jsArray.getJSONObject(0).getString("RESULT").equals("1"))
						{
							AlertDialog.Builder dialog = new AlertDialog.Builder(NhapDonHangActivity.this);
							dialog.setTitle("Chú ý");
							dialog.setMessage("Khách hàng đã vượt doanh số, \nbạn có muốn tiếp tục?");
							dialog.setPositiveButton("Có",new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface arg0,int arg1)
								{
									click_apkhuyenmai(boquaApKm);
								}
							});
							dialog.setNegativeButton("cancel",new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface arg0,int arg1) {
								}
							});
							
							dialog.create().show();
						}else
						{
							click_apkhuyenmai(boquaApKm);
						}
					}
					else
					{
						click_apkhuyenmai(boquaApKm);
					}
				}catch(Exception e){}
			}
		});
		runner.execute();
	}
	//load lai chuong trinh TBTL
	private void LoadChuongTrinhTBTL()
	{
		// Replaces any open progress dialog with a cancelable one, fetches the programme text on a
		// worker thread and lets uiLoadCallbacktb dismiss the dialog on the UI thread.
		if (saveDialog != null)
			saveDialog.dismiss();
		saveDialog = ProgressDialog.show(this, "Xử lý...", "Đang load thông tin sản phẩm, vui lòng chờ...", true, true);
		new Thread()
		{
			public void run()
			{
				// The worker thread needs a Looper because the library calls made here may create
				// handlers. The Looper is quit before Looper.loop(), so this thread ends after posting.
				Looper.prepare();
				ketquatrungbay = Cttrungbay.getChuongTrinhTBTL(info, khId,dhId);
				Log.d(TAG, "run: ketquatrungbay " +ketquatrungbay);
				uiLoadCallbacktb.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}
	
	/**
	 * Loads the warehouse list for info.npp.loaiNpp into spinnerTbh; choosing a warehouse stores
	 * its pk_seq in kho_fk and reloads the products for it. Parsing errors are swallowed and leave
	 * the spinner as it was.
	 */
	private void LoadKho()
	{
		Map<String, Object> rawParams = new LinkedHashMap<String, Object>();
		rawParams.put("loainppId", info.npp.loaiNpp);
		MyAsyncTask runner = new MyAsyncTask(info,rawParams, "getKho", true, this);
		runner.setOnResultsListener(new GetResponse()
		{
			public void getData(String response, boolean status)
			{					
				try
				{
					Log.d("getKho", "----------" + response);
					if (status)
					{
						tonkhoList = TonKho.getAllTonKho(response);
						String[] tonkhoName = new String[tonkhoList.size()];
						for (int i = 0; i < tonkhoList.size(); i++)
							tonkhoName[i] = tonkhoList.get(i).tenkho;

						CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(NhapDonHangActivity.this, tonkhoName);
						spinnerTbh.setAdapter(adapter);

						spinnerTbh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
						{
							public void onItemSelected(AdapterView<?> arg0, View arg1,int pos, long arg3)
							{
								kho_fk = tonkhoList.get(pos).pk_seq;
								if (kho_fk.trim().length() > 0)
									LoadSanPhamList();
							}
							public void onNothingSelected(AdapterView<?> arg0) { }
						});
					}
				}
				catch (Exception e) { }
			}
		});
		runner.execute();
	}

	/**
	 * Requests getSanphamListDS with the current order, warehouse and date; on success the result
	 * replaces spAutocompleteList, the pool every search and case conversion draws from, and
	 * Khoitao redraws the table. A failed call leaves both untouched.
	 */
	private void LoadSanPhamList()
	{
		Map<String, Object> rawParams = new LinkedHashMap<String, Object>();
		rawParams.put("nppId", info.nppId);
		rawParams.put("dhId", dhId);
		rawParams.put("ddkdId", info.ddkdId);
		rawParams.put("type", info.Sudungkho);
		rawParams.put("khId", khId);
		rawParams.put("kho_fk", kho_fk);
		rawParams.put("ngaydh", ngayNhap.getText().toString());
		MyAsyncTask runner = new MyAsyncTask(info,rawParams, "getSanphamListDS", true, this);
		runner.setOnResultsListener(new GetResponse()
		{
			public void getData(String response, boolean status)
			{
				Log.d("Response", "----------" + response);
				if (status)
				{
					spAutocompleteList = null;
					spAutocompleteList = Sanpham2.getAllSanpham2DH(response);
					Log.d("Response 2", "----------" + spAutocompleteList.size());
					
					Khoitao();
				}
			}
		});
		runner.execute();
	}
	
	/**
	 * Loads the product groups on a worker thread with the same Looper pattern as
	 * LoadChuongTrinhTBTL and hands them to uiLoadCallback.
	 */
	private void LoadNhomSanPhamList()
	{
		new Thread()
		{
			public void run()
			{
				Looper.prepare();
				nspList = Sanpham2.NhomSanPham_getList(info);
				uiLoadCallback.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Runs on the UI thread; fills nhomsanphamSp with the group labels and keeps nspId in step
	 * with the selected position, which indexes nspList directly.
	 */
	private Handler uiLoadCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int len = nspList.size();
			String[] tempFilterList = new String[len];
			for (int i = 0; i < len; i++)
				tempFilterList[i] = nspList.get(i)[1];
			ArrayAdapter<String> filterAdapter = new ArrayAdapter<String>(NhapDonHangActivity.this, android.R.layout.simple_spinner_item, tempFilterList);
			filterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			nhomsanphamSp.setAdapter(filterAdapter);
			nhomsanphamSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> av, View v, int pos, long id)
				{
					nspId = nspList.get(pos)[0];
				}

				public void onNothingSelected(AdapterView<?> arg0) { }
			});
		}
	};

	/**
	 * Recomputes the totals, collects the product rows and saves only when at least one row has a
	 * quantity; while isApLaiTL is true no createTLThem rows are sent.
	 */
	public void clickLuu()
	{
		Log.d("NhapDonHangActivity", "btnLuu: onClick...");
		TinhTien();
		
		List<Sanpham2> spList = createSpList();
		List<Ctkhuyenmai> tlList;
		
		if (isApLaiTL)
			tlList = new ArrayList<Ctkhuyenmai>();
		else
			tlList = createTLThem();
		if (spList.size() > 0)
		{
			luu2(spList, tlList);
		}
	}

	/**
	 * When apKmF is false the user chooses between applying promotions first (apkm2 with a server
	 * lookup) and saving at once. Both save paths merge duplicate codes before Save runs on its
	 * worker thread; the flag is cleared when used so the next save asks again.
	 */
	private void luu2(final List<Sanpham2> spList, final List<Ctkhuyenmai> tlList)
	{
		if (!apKmF)
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("Thông báo");
			dialog.setMessage("Đơn hàng chưa áp khuyến mại, bạn có muốn áp khuyến mại cho đơn hàng?");
			dialog.setPositiveButton("Có", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					apkm2(spList,false);
				}
			});
			dialog.setNegativeButton("Không", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					saveDialog = ProgressDialog.show(NhapDonHangActivity.this, "Xử lý...", "Đang lưu đơn hàng, vui lòng đợi...", true, true);
					congDonSoLuong(spList);
					Save(spList, ctkmList, tlList);
				}
			});
			dialog.show();
		} 
		else
		{
			apKmF = false;
			saveDialog = ProgressDialog.show(NhapDonHangActivity.this, "Xử lý...", "Đang lưu đơn hàng, vui lòng đợi...", true, true);
			congDonSoLuong(spList);
			Save(spList, ctkmList, tlList);
		}
	}
	/**
	 * Merges duplicate codes, shows the promotion progress dialog and hands over to ApKhuyenMai,
	 * which dismisses it either directly or through apKmCallback.
	 */
	private void apkm2(final List<Sanpham2> spList, final boolean boua)
	{
		Log.d("NhapDonHangActivity", "apkm2: ap khuyen mai....");
		congDonSoLuong(spList);

		apKmDialog = ProgressDialog.show(NhapDonHangActivity.this, "Xử lý...", "Đang kiểm tra khuyến mại, vui lòng chờ...", true, true);
		ApKhuyenMai(spList,boua);
	}
	// gop cac dong trung ma san pham, cong don so luong
	private void congDonSoLuong(List<Sanpham2> spList)
	{
		// Example: rows A 3, B 2, A 5 become A 8, B 2. After a removal j is decremented so the
		// element shifted into position j is still compared. Quantities must parse as integers,
		// otherwise parseInt throws to the caller.
		for (int i = 0; i < spList.size() - 1; i++)
		{
			Sanpham2 sp1 = spList.get(i);
			for (int j = i + 1; j < spList.size(); j++)
			{
				Sanpham2 sp2 = spList.get(j);
				if (sp2.getMa().equals(sp1.getMa()))
				{
					int soluong1 = Integer.parseInt(sp1.getSoluong());
					int soluong2 = Integer.parseInt(sp2.getSoluong());
					sp1.setSoluong(String.valueOf(soluong1 + soluong2));
					spList.remove(j);
					j--;
				}
			}
		}
	}
	/**
	 * Returning to this screen resumes a save only when needToReload and apKmF were both set
	 * elsewhere; otherwise it just clears the busy state.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		if (needToReload && apKmF)
		{
			needToReload = false;
			clickLuu();
		}
		else
		{
			setDangXuLy(false);
		}
	}
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Recomputes the totals from the parallel lists. Product rows (code set, no promotion text,
	 * quantity above 0) add price times quantity to tong and their points to tongdiem; promotion
	 * rows tagged "1" add their amount to tienuudai and other promotion rows add it to
	 * totaldiscount. The payable total is tong minus the percentage discount, totaldiscount and
	 * the reduction, plus tienuudai, with VAT added and rounded. Any exception is only logged,
	 * leaving the labels as they were.
	 */
	public void TinhTien()
	{
		try
		{
			Model.initStatic();
			double tong = 0;
			double totaldiscount = 0;
			double tienuudai = 0;
			double vat = 0;
			double tongdiem=0;
			// Commas are stripped before parsing, and an empty field counts as zero.
			String STG = STGiam.getText().toString().trim().replace( ",", "" );
			double sotiengiam = Model.parseDouble(STG.trim().length() <= 0 ? "0": STG);
			
			String ck = chietKhau.getText().toString().trim();
			double chietkhau = Model.parseDouble(ck.length() == 0 ? "0" : ck);
			
			Log.d("TinhTIen", "count temp_spList  " + temp_spList.size());
			for (int i = 0; i < temp_spList.size(); i++)
			{
				Log.d("TinhTIen", "count temp_spList  " + temp_spList.get(i).toString());
				// vat is overwritten on each pass with the rate of the first row, so one rate
				// applies to the whole order; click_apkhuyenmai rejects orders whose product rows
				// carry different rates.
				vat =temp_spList.get(0).vat;
				
				Log.d("Thue", ""+ temp_spList.get(0).vat);
				double tien1;
				
				String sl = editSoluong.get(i).getText().toString().trim().replaceAll(",", "");
				double soluong = Model.parseDouble(sl);
				double diem;
				
				if (soluong > 0 && editCtkm.get(i).getText().toString().trim().length() <= 0 
					&& editMa.get(i).getText().toString().trim().length() > 0)
				{
					// Example: unit price "12,000" and quantity 5 give tien1 60,000, and 2 points
					// per unit give diem 10.
					tien1 = Model.parseDouble(temp_spList.get(i).getDongia().trim().replace(",", "")) * soluong;
					diem=soluong*Model.parseDouble(temp_spList.get(i).diem);
					
					tongdiem+=diem;
					tong += tien1;
				}else {
					if (editCtkm.get(i).getText().toString().trim().length() > 0 ) 
					{
						String tag ="";
						try{ 
							Object obj= editCtkm.get(i).getTag();
							tag=obj==null?"":(String)obj;
							Log.d(" editCtkm  aaaaaaaaaa ", tag.toString()); 
						}catch(Exception e) {
							Log.d(" editCtkmException e", e.toString()); 
						}
						// dong khuyen mai uu dai duoc cong vao tong, cac dong khuyen mai khac tru khoi tong
						if ( tag.equals("1"))
						{
							tienuudai+=Model.parseDouble(editThanhtien.get(i).getText().toString().trim().replace(",", ""));
						}else {
							Log.d(" editCtkm xxx : "+editCtkm.get(i).getText().toString(), editThanhtien.get(i).getText().toString() );
							totaldiscount+=Model.parseDouble(editThanhtien.get(i).getText().toString().trim().replace(",", ""));
						}
					}
					tien1 = 0;
					diem = 0;
				}
				
				Log.d("Tien khuyen Mai", ""+totaldiscount);
				// Promotion rows leave editMa empty, so the amounts written for them in
				// ThemSanPhamKMRow are not overwritten here.
				if (editMa.get(i).getText().toString().trim().length() > 0)
				{
					editThanhtien.get(i).setText(tien1 > 0 ? Model.dfInt.format(tien1) : "");
				}
				
				if(editMa.get(i).getText().toString().trim().length() > 0&&editCtkm.get(i).getText().toString().trim().length() <= 0)
					editDiem.get(i).setText(Model.dfInt.format(diem));
			}

			// tongcong keeps the pre-discount total as text; the save and update calls send it.
			tongcong = Double.toString(tong);

			// Worked example: tong 1,000,000 with discount 2 gives tienck 20,000; with
			// totaldiscount 50,000, reduction 10,000 and tienuudai 0, tongsauck is 920,000, and
			// with vat 10 the payable total is 1,012,000.
			double tienck = (chietkhau * tong) / 100;
			double tienckRound = Math.round(tienck);
			
			double tongsauck = tong - tienck-totaldiscount -sotiengiam+tienuudai;
			double tongthanhtoan = Math.round(tongsauck + (vat * tongsauck) / 100);
			String tongxx = Model.dfInt.format(tong) + "  vnđ";
			String tienckxx = Model.dfInt.format(tienckRound) + "  vnđ";
			String tienTienCKxx = Model.dfInt.format(tongthanhtoan) + "  vnđ";

			thanhTien.setText(tongxx);
			ThanhTienCK.setText(tienckxx);
			ThanhTienTT.setText(tienTienCKxx);
			
			// With an order id the points total is sumDiemKM plus the programme points in
			// txtsodiem, otherwise the row points plus txtsodiem; in both cases txtsodiemDH ends
			// up showing sumDiemKM. A non-numeric txtsodiem throws and lands in the catch below.
			txtsodiemDH.setText(""+tongdiem);
			if(!dhId.isEmpty())
			{
				txtTongDiem.setText(""+ (sumDiemKM+ Double.parseDouble(txtsodiem.getText().toString())));
				txtsodiemDH.setText(String.valueOf(sumDiemKM));
			}else
			{
				Log.d("TinhTien", "TinhTien tong diem dh: "+sumDiemKM);
				txtTongDiem.setText(""+ (tongdiem+ Double.parseDouble(txtsodiem.getText().toString()))); 
				txtsodiemDH.setText(String.valueOf(sumDiemKM));
			}
			
		}catch(Exception ex){
			Log.d("TinhTIen", "count temp_spList  " + temp_spList.size());
		}
	}
	
	/**
	 * With boua true it skips the server, marks promotions as applied and saves. Otherwise a
	 * worker thread fetches promotions for spList, clearing result_boga and message_boga first
	 * when isApLaiTL is true, and apKmCallback handles the result on the UI thread.
	 */
	public void ApKhuyenMai(final List<Sanpham2> spList,final boolean boua)
	{
		if (boua)
		{
			apKmF= true;
			clickLuu();
			apKmDialog.dismiss();
		}
		else
		{
			new Thread()
			{
				public void run()
				{
					Looper.prepare();
					if (isApLaiTL)
					{
						result_boga = "";
						message_boga = "";
					}
					getKhuyenMai(spList);
					
					apKmCallback.sendEmptyMessage(0);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}.start();
		}
	}
	/**
	 * Cleared before each promotion lookup made while isApLaiTL is true.
	 */
	public String result_boga = "", message_boga = "";
	/**
	 * Dismisses the progress dialog and sorts the outcome: a single error entry means the server
	 * could not be reached, and a single entry carrying the points-programme notice stops with
	 * that message. A list where any entry has getDungSanpham2 or getChonSanpham2 equal to "1"
	 * opens ApKhuyenMaiDialog; otherwise the promotion rows are drawn and the order is saved with
	 * apKmF set. An empty list also saves.
	 */
	private Handler apKmCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			apKmDialog.dismiss();

			// A null list is treated as empty so the checks below do not fail.
			if (ctkmList == null) ctkmList = new ArrayList<Ctkhuyenmai>();
			
			if (ctkmList.size() == 1 && ctkmList.get(0).error)
			{
				setDangXuLy(false);
				ThongBao("Thông Báo", "Không thể kết nối server!\nVui lòng kiểm tra mạng hoặc đăng xuất để dùng offline");
				return;
			}
			
			if (ctkmList.size() == 1 && ctkmList.get(0).getThongBao().trim().equals("Bạn cần chọn CTKM điểm!"))
			{ 
				setDangXuLy(false);
				ThongBao("Thông Báo", ctkmList.get(0).getThongBao().trim());
				return; 
			}
			else if(ctkmList.size()>0)
			{
				boolean isScheme = false;
				for(int i = 0; i < ctkmList.size(); i++)
				{
					Ctkhuyenmai km = ctkmList.get(i);
					if (km.getDungSanpham2().equals("1") || km.getChonSanpham2().equals("1"))
					{
						isScheme = true;
					}
				}
				if (isScheme)
				{
					new ApKhuyenMaiDialog(NhapDonHangActivity.this, info).dialog.show();
				}
				else
				{
					ThemSanPham_KhuyenMai();	
					apKmF = true;
					clickLuu();
				}
			}
			else
			{	
				apKmF = true;
				clickLuu();
			}
		}
	};
	/**
	 * Online, the order id and ctkmDiemId are sent with the products; the offline variant takes
	 * this activity as context and neither of those ids.
	 */
	private void getKhuyenMai(List<Sanpham2> spList)
	{
		if (runOnline)
		{
			ctkmList =  KhuyenMai.getAllKhuyenMai(info, khId, ngayNhap.getText().toString(), spList, "0", "", dhId,ctkmDiemId);
		}
		else
		{
			ctkmList = KhuyenMai.getAllKhuyenMai_Offline(this, info, khId, ngayNhap.getText().toString(), spList, "0", "");
		}
	}
	
	/**
	 * Runs LuuThongTinDonHang on a worker thread with the same Looper pattern and lets
	 * uiSaveCallback report on the UI thread; result, message and dhId are written on the worker
	 * before the message is posted.
	 */
	public void Save(final List<Sanpham2> spList, final List<Ctkhuyenmai> ktList,final List<Ctkhuyenmai> tlList)
	{
		new Thread()
		{
			public void run()
			{
				Looper.prepare();
				LuuThongTinDonHang(spList, ktList, tlList);
				uiSaveCallback.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}
	
	/**
	 * Dismisses the saving dialog, shows btnChot whatever the result, and reports. The two
	 * branches toggle isApLaiTL: a save made with it false sets it true, and a successful save
	 * made with it true sets it false so later product changes ask for confirmation. On success
	 * the optional product information dialog and the server message are shown and the table is
	 * rebuilt; on failure the message is shown and the busy state cleared.
	 */
	private Handler uiSaveCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (saveDialog != null)
				saveDialog.dismiss();
			Log.d("ChecksauLuu","Chuavao dau");
			btnChot.setVisibility(View.VISIBLE);
			if (!isApLaiTL)
			{
				isApLaiTL= true;
				if(result.equals("1"))
				{
					if(thongtinsp.length()>10)
					{
						final BaoCaoDialog bc = new BaoCaoDialog(NhapDonHangActivity.this, "Thông tin hạn mức SP");
						bc.getDialog().show();
						bc.ShowData(thongtinsp);
						bc.backBtn.setText( "Về màn hình chính");
						bc.backBtn.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								bc.getDialog().dismiss();
								finish();
							}
						});
						bc.btnApprove.setVisibility(View.VISIBLE);
						bc.btnApprove.setText("Kiểm tra lại đơn hàng");
						bc.btnApprove.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								bc.getDialog().dismiss();
							}
						});
					}
					
					ThongBao("Thông báo", message);
					Khoitao();
					// Flags the order list for reloading when isNew is 1.
					if (isNew == 1)
						DonHangListActivity.needToReloadDonHangList = true;
					
					message = "";
					result = "";
					Khoitao();
				}
				else
				{
					ThongBao("Lỗi...", message);
					message = "";
					result = "";
					setDangXuLy(false);
					return;
				}
			}else{
				if (result.equals("1"))
				{
					if(thongtinsp.length()>10)
					{
						final BaoCaoDialog bc = new BaoCaoDialog(NhapDonHangActivity.this, "Thông tin hạn mức SP");
						bc.getDialog().show();
						bc.ShowData(thongtinsp);
						bc.backBtn.setText( "Về màn hình chính");
						bc.backBtn.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								bc.getDialog().dismiss();
								finish();
							}
						});
						bc.btnApprove.setVisibility(View.VISIBLE);
						bc.btnApprove.setText("Kiểm tra lại đơn hàng");
						bc.btnApprove.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								bc.getDialog().dismiss();
							}
						});
					}
					isApLaiTL= false;
					ThongBao("Thông báo", message);
					Khoitao();
					if (isNew == 1)
						DonHangListActivity.needToReloadDonHangList = true;
					
					result = "";
					message = "";
				}
				else
				{
					// An empty failure message shows no dialog.
					if(!message.equals(""))
						ThongBao("Lỗi...", message);
					result = "";
					message = "";
					setDangXuLy(false);
					return;
				}
			}
		}
	};
	
	/**
	 * Points programme stored with the order; Them_SanPham_Search clears it whenever a product is
	 * added from the search.
	 */
	private String ctkmDiem_fk = "";
	/**
	 * Builds both a Save and an Update payload with the shared fields, then creates the order when
	 * dhId is empty or updates it otherwise. Each call returns a string array whose index 0 is the
	 * result, 1 the message, 2 the new id on creation and 3 optional product information; a
	 * missing index 3 is caught and leaves thongtinsp unchanged.
	 */
	private void LuuThongTinDonHang(List<Sanpham2> spList, List<Ctkhuyenmai> kmList ,List<Ctkhuyenmai> tlList)
	{
		Save save = new Save();
		save.setKhId(khId);
		save.setDdkdId(info.ddkdId);
		save.setnppId(info.nppId);
		save.loaiNPP = loaiNPP;
		save.thanhtoan = loaiThanhToan;
		save.xuatkhau = xuatkhau;
		
		Update update = new Update();
		update.setKhId(khId);
		update.setDdkdId(info.ddkdId);
		update.setnppId(info.nppId);
		update.loaiNPP = loaiNPP;
		update.thanhtoan = loaiThanhToan;
		update.xuatkhau = xuatkhau;
		thanhTien.getText().toString().trim().length();
		save.setTonggiatri("0");
		
		String temp1 ="";
		// The discount is sent without commas, and an empty field is sent as "0"; the reduction
		// below follows the same rule.
		String ck = chietKhau.getText().toString().trim();
		if(ck.length() > 0)
		{
			temp1 = ck.replaceAll(",", "");
		}else
			temp1 = "0";
		save.setChietkhau(temp1);
		update.setChietkhau(temp1);
		
		//add them so tien giam
		String sotiengiam =STGiam.getText().toString().trim().replace(",", "");
		if (sotiengiam.trim().length() <= 0) sotiengiam = "0";
		
		if (dhId.trim().length() <= 0)
		{
			String[] kq;
			String sodiem=txtsodiemDH.getText().toString()+"";
			if (runOnline)
				kq = save.LuuDonHang(ischeckHDD,info, spList, kmList,  ngayNhap.getText().toString(), tlList,isApLaiTL,tongcong,
					false, kho_fk,sotiengiam,editTextGhichu.getText().toString(),listidtichliudb,ctkmDiemId,sodiem);
			else
				kq = save.LuuDonHang_Offline(this,info, spList, kmList,  ngayNhap.getText().toString(), tlList,isApLaiTL,tongcong);
			result = kq[0];
			message = kq[1];
			dhId = kq[2].trim();
			try{ thongtinsp = kq[3];}catch(Exception ex){}
			// After creating with isApLaiTL true, the promotions are reloaded from the saved order
			// so the rebuilt table shows what the server stored, and the order's points are kept
			// in diemtamtrongdonnay.
			if (result.equals("1") && isApLaiTL)
			{
				diemtamtrongdonnay = Double.parseDouble(txtsodiemDH.getText().toString());
				DonhangList dh = new DonhangList();
				dh.setid(dhId);
				dh.setDangNhap(info.TenDangNhap);
				ctkmList = runOnline ? KhuyenMai.getAllKhuyenMai_TheoDH(info, dh) : KhuyenMai.getAllKhuyenMai_TheoDH_Offline(this, info, dh);
				chitieuId="1";
				Double.parseDouble(txtsodiem.getText().toString());
			}
		}
		else
		{
			// Both update branches send the same request; only the one taken with isApLaiTL true
			// reloads ctkmList from the saved order on success.
			if (isApLaiTL)
			{
				String[] kq;
				String sodiem = txtsodiemDH.getText().toString();
				if (runOnline)
					kq = update.CapNhatDonHang(ischeckHDD,info, dhId, spList, kmList, ngayNhap.getText().toString(), tlList,isApLaiTL,tongcong,message,
							false, kho_fk,sotiengiam,editTextGhichu.getText().toString(),listidtichliudb,ctkmDiemId,sodiem);
				else
					kq = update.CapNhatDonHang_Offline(this,info, dhId, spList, kmList, ngayNhap.getText().toString(), tlList,isApLaiTL,tongcong);
				result = kq[0];
				message = kq[1];
				
				if(result.equals("1"))
				{
					DonhangList dh = new DonhangList();
					dh.setid(dhId);
					ctkmList = runOnline ? KhuyenMai.getAllKhuyenMai_TheoDH(info, dh) : KhuyenMai.getAllKhuyenMai_TheoDH_Offline(this, info, dh);
				}
				try{ thongtinsp = kq[3];}catch(Exception ex){}
			}else
			{
				String[] kq;
				String sodiem = txtsodiemDH.getText().toString();
				Log.d("CheckLuu","Vocapnhat");
				if (runOnline)
					kq = update.CapNhatDonHang(ischeckHDD,info, dhId, spList, kmList, ngayNhap.getText().toString(), tlList,isApLaiTL,tongcong,message,
							false, kho_fk,sotiengiam,editTextGhichu.getText().toString(),listidtichliudb,ctkmDiemId,sodiem);
				else
					kq = update.CapNhatDonHang_Offline(this,info, dhId, spList, kmList, ngayNhap.getText().toString(), tlList,isApLaiTL,tongcong);
				result = kq[0];
				message = kq[1];
				try{ thongtinsp = kq[3];}catch(Exception ex){}
			}
		}
	}
	
	/**
	 * Redraws the table from scratch: clears the rows and every parallel list, adds one editable
	 * row per entry of dh_spList, appends the promotion rows from ctkmList and recomputes the
	 * totals. The busy state is set for the duration and cleared at the end.
	 */
	private void Khoitao()
	{ 
		Log.d("Khoitao", "Khoitao: "+ctkmList.size());
		setDangXuLy(true);
		tbContent.removeAllViews();
		
		editMa.clear();
		editTen2.clear();
		editDongia.clear();
		editSoluong.clear();
		editSoluongThung.clear();
		editTon.clear();
		editCtkm.clear();
		editXoa.clear();
		editThanhtien.clear();
		vatList.clear();
		isTlList.clear();
		editDiem.clear();
		temp_spList.clear();
		
		if (dh_spList.size() > 0)
		{
			for (int i = 0; i < dh_spList.size(); i++)
			{
				Log.d("lai xxxxxxxxxxxxx sản  dh_spList  ",dh_spList.get(i).toString());
				Log.d("ctkm diem khoitao", "Khoitao: "+ctkmDiem_fk);
				
				TableRow row = new TableRow(this);
				row.setBaselineAligned(false);
				row.setLayoutParams(paramRow);
	
				Sanpham2 sp = dh_spList.get(i);
				vatList.add(sp.vat);
				isTlList.add(0);
				temp_spList.add(sp);
				// editMa and editCtkm are kept only in their lists and never added to the row;
				// they store the code and the promotion text that TinhTien and createSpList read,
				// and an empty editCtkm is what marks a product row.
				EditText myEditMa = createEditMaSP(sp.getMa());
				editMa.add(myEditMa);
	
				TextView myEditTen = createEditBtnTenSP( sp.getTen() + " ( " + sp.getDonvitinh() + " ) ", true ,sp);
				editTen2.add(myEditTen);
	
				Button bntClear = createBtnClear(View.VISIBLE);
				editXoa.add(bntClear);
	
				EditText myEditDonGia = createEditDongiaSP(sp.getDongia());
				editDongia.add(myEditDonGia);
	
				EditText myEditTon = createEditTon(sp.getAvailable(),false);
				editTon.add(myEditTon);
				
				EditText myEditSoLuong = createEditSoluongSP(sp.getSoluong(), true);
				editSoluong.add(myEditSoLuong);
				
				EditText myEditSoLuongDenghi = createEditSoluongThungSP(sp.getSoluongThung(), true);
				editSoluongThung.add(myEditSoLuongDenghi);
				
				EditText myEdittext = createEditThanhTien("");
				editThanhtien.add(myEdittext);
	
				EditText myEditdiem = createEditDiem("");
				editDiem.add(myEditdiem);
				
				EditText myEditCTKM = new EditText(this);
				myEditCTKM.setWidth((int) dip2px(150));
				myEditCTKM.setEnabled(false);
				myEditCTKM.setTextSize(12);
				myEditCTKM.setTextColor(NORMAL_ROW_TEXT_COLOR);
				editCtkm.add(myEditCTKM);
	
				// Column order must match the headers sized in onCreate: name, stock (zero width),
				// price, editSoluongThung, editSoluong, amount, points, clear button.
				row.addView(myEditTen);
				row.addView(myEditTon);
				row.addView(myEditDonGia);
				row.addView(myEditSoLuongDenghi);
				row.addView(myEditSoLuong);
				row.addView(myEdittext);
				row.addView(myEditdiem);
				row.addView(bntClear);
		
				tbContent.addView(row);
			}
		}
		ThemSanPham_KhuyenMai();
	
		TinhTien();
		
		setDangXuLy(false);
		
		tbContent.refreshDrawableState();
	}
	
	/**
	 * Appends one promotion row at the end of the table and of every parallel list. The row is
	 * disabled and its clear button hidden and disabled, so it is not removed on its own. Its
	 * hidden editCtkm holds thuevat and is tagged with getIsCtkmUuDai, which TinhTien uses to add
	 * or subtract the row's amount.
	 */
	public void ThemSanPhamKMRow(boolean isHangKhuyenMai, String masp, String soluong, String thuevat, Ctkhuyenmai km)
	{
		TableRow row = new TableRow(this);
		row.setBaselineAligned(false);
		row.setLayoutParams(paramRow);
		row.setGravity(Gravity.LEFT);

		// The placeholder Sanpham2 and the 0.0 VAT keep temp_spList and vatList the same length as
		// the rows.
		vatList.add(0.0);
		temp_spList.add(new Sanpham2("", "", masp, "", soluong, thuevat, "",0));
		isTlList.add(0);
		
		EditText myEditMa = new EditText(this);
		myEditMa.setWidth((int) dip2px(100));
		myEditMa.setEnabled(false);
		myEditMa.setTextSize(12);
		myEditMa.setTextColor(KM_ROW_TEXT_COLOR);
		editMa.add(myEditMa);

		TextView myTenSp = new TextView(this);
		myTenSp.setLayoutParams(paramTenSP);
		myTenSp.setGravity(Gravity.CENTER);
		myTenSp.setEnabled(false);
		myTenSp.setBackgroundColor(KM_ROW_BG_COLOR);
		myTenSp.setTextSize(14);
		myTenSp.setText(masp);
		myTenSp.setTextColor(KM_ROW_TEXT_COLOR);
		myTenSp.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				NhapSanPham(v);
			}
		});
		editTen2.add(myTenSp);

		Button bntClear = new Button(this);
		bntClear.setLayoutParams(paramClear);
		bntClear.setBackgroundDrawable(new AutoButtonBackground(bntClear.getContext().getResources().getDrawable(R.drawable.remove)));
		bntClear.setVisibility(View.GONE);
		bntClear.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				int pos = editXoa.indexOf(v);
				XoaTenSanPham(pos);
			}
		});
		bntClear.setEnabled(false);
		editXoa.add(bntClear);

		EditText myEdittext1 = new EditText(this);
		myEdittext1.setWidth((int) dip2px(100));
		myEdittext1.setEnabled(false);
		myEdittext1.setLayoutParams(paramDonGia);
		myEdittext1.setTextSize(ROW_TEXT_SIZE);
		myEdittext1.setBackgroundColor(NORMAL_ROW_BG_COLOR);
		myEdittext1.setTextColor(NORMAL_ROW_TEXT_COLOR);
		// The price is filled only when getIsCtkmUuDai is "1".
		if(km.getIsCtkmUuDai().equals("1"))
			myEdittext1.setText(Model.dfInt.format(Model.parseDouble(km.getGiauudai())), TextView.BufferType.NORMAL);
		editDongia.add(myEdittext1);

		EditText myEdittext2 = new EditText(this);
		myEdittext2.setLayoutParams(paramTon);
		myEdittext2.setEnabled(false);
		myEdittext2.setTextSize(12);
		myEdittext2.setTextColor(NORMAL_ROW_TEXT_COLOR);
		editTon.add(myEdittext2);
		
		final EditText myEditSoLuong = new EditText(this);
		myEditSoLuong.setLayoutParams(paramSoLuong);
		myEditSoLuong.setEnabled(false);
		myEditSoLuong.setGravity(Gravity.CENTER);
		myEditSoLuong.setBackgroundColor(KM_ROW_BG_COLOR);
		myEditSoLuong.setTextColor(KM_ROW_TEXT_COLOR);
		if(isHangKhuyenMai)
		{
			myEditSoLuong.setText(soluong);
		}
		myEditSoLuong.setInputType(InputType.TYPE_CLASS_NUMBER);
		myEditSoLuong.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s){TinhTien();}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			public void onTextChanged(CharSequence s, int start,int before, int count) {}
		});
		editSoluong.add(myEditSoLuong);
		
		EditText myEdittext = new EditText(this);
		myEdittext.setLayoutParams(paramSoLuongThung);
		myEdittext.setTextSize(14);
		myEdittext.setGravity(Gravity.CENTER);
		myEdittext.setBackgroundColor(KM_ROW_BG_COLOR);
		myEdittext.setInputType(InputType.TYPE_CLASS_NUMBER);
		myEdittext.setEnabled(false);
		myEdittext.setTextColor(NORMAL_ROW_TEXT_COLOR);
		myEdittext.setText("");
		myEdittext.addTextChangedListener(new  TextWatcher(){
			public void afterTextChanged(Editable s)
			{
				QuyDoiThungRaLe(editSoluong.indexOf(myEditSoLuong));
			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			public void onTextChanged(CharSequence s, int start,int before, int count) {}
		}
				);
		editSoluongThung.add(myEdittext);

		EditText myEditCT = new EditText(this);
		myEditCT.setWidth((int) dip2px(150));
		myEditCT.setEnabled(false);
		myEditCT.setTextSize(12);
		myEditCT.setText(thuevat);
		myEditCT.setTextColor(NORMAL_ROW_TEXT_COLOR);
		editCtkm.add(myEditCT);
		myEditCT.setTag(km.getIsCtkmUuDai());
		
		String thanhTien = "";
		Log.d("toienkhuyenmai", soluong);
		
		// For product promotions with getIsCtkmUuDai "1" the amount is quantity times getGiauudai,
		// e.g. 4 and 12,500 give 50,000, and it is empty otherwise; for other promotions soluong
		// holds getTongtien from ThemSanPham_KhuyenMai and is rounded, e.g. 35000.6 becomes 35001.
		if(isHangKhuyenMai)
		{
			if( km.getIsCtkmUuDai().equals("1"))
				thanhTien = Model.dfInt.format(Model.parseDouble(soluong)*Model.parseDouble(km.getGiauudai()));
			else
				thanhTien = "";
		}
		else
		{
			double temp= Math.round(Model.parseDouble(soluong));
			thanhTien = Model.dfInt.format(Double.parseDouble(""+temp));
		}
		Log.d("toienkhuyenmai1", thanhTien);
		EditText myEdittextThanhTien = createEditThanhTien(thanhTien);
		myEdittextThanhTien.setTextColor(KM_ROW_TEXT_COLOR);
		editThanhtien.add(myEdittextThanhTien);
		EditText myEdittextDiem = createEditDiem("");
		myEdittextDiem.setTextColor(KM_ROW_TEXT_COLOR);
		row.addView(myTenSp);
		row.addView(myEdittext2);
		row.addView(myEdittext1);
		row.addView(myEdittext);
		row.addView(myEditSoLuong);
		row.addView(myEdittextThanhTien);
		row.addView(myEdittextDiem);
		row.addView(bntClear);
		tbContent.addView(row);
		
		tbContent.refreshDrawableState();
	}
	
	/**
	 * Turns every promotion in ctkmList, except those flagged isKhongLayCTKM, into rows. Loai "3"
	 * promotions add one row per "code -- quantity" entry of getSanpham2 (when getHinhthuc is "1")
	 * or of getSanpham2Selected; others add a single row carrying getTongtien. Example: "SP1 --
	 * 2;SP2 -- 1" adds two rows with quantities 2 and 1.
	 */
	public void ThemSanPham_KhuyenMai()
	{
		for (int i = 0; i < ctkmList.size(); i++)
		{
			Ctkhuyenmai km = ctkmList.get(i);
			if (!km.isKhongLayCTKM())
			{
				Log.d("ThemSanPham_KM", km.toString());
				if (km.getLoai().equals("3"))
				{
					String[] tempArr = km.getSanpham2().split(";");
					String[] spSelectedns;
					String[] spSelectedMString = new String[tempArr.length];
					if (km.getHinhthuc().equals("1"))
					{
						spSelectedns = km.getSanpham2().split(";"); //tat ca
					}
					else
					{
						spSelectedns = km.getSanpham2Selected().split(";");
					}
					
					for (String str : spSelectedns)
					{
						// An entry without " -- " has no index 1 and throws, which stops the
						// remaining rows and reaches the caller.
						String[] hang = str.split(" -- ");
						String masp = hang[0];
						
						String soluong = hang[1];
						String thue = km.getScheme();
						
						ThemSanPhamKMRow(true,masp, soluong, thue,km);
					}
				}
				else
				{
					ThemSanPhamKMRow(false,km.getScheme(), km.getTongtien(), km.getScheme(),km);
				}
			}
		}
		tbContent.refreshDrawableState();
	}

	/**
	 * Converts density-independent pixels to pixels for the current display, e.g. 100 dp becomes
	 * 200 px at density 2.
	 */
	public float dip2px(float dp)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Opens the search to replace the product of the tapped row: currentPos is taken from the
	 * tapped name view, every loaded product is offered, and the order screen is hidden until the
	 * search closes.
	 */
	public void NhapSanPham(View v)
	{		
		currentPos = editTen2.indexOf(v);

		spSearchList = new ArrayList<Sanpham2>();
		spMaSearchList = new ArrayList<String>();
		for (int i = 0; i < spAutocompleteList.size(); i++)
		{
			Sanpham2 sp = spAutocompleteList.get(i);
			spSearchList.add(sp);
			spMaSearchList.add(sp.getMa());
		}
		setDangXuLy(true);
		layoutSearch.setVisibility(View.VISIBLE);
		layoutNhapSanPham.setVisibility(View.GONE);
		topLayout.setVisibility(View.GONE);
		Search("");
	}

	/**
	 * Removes index pos from every parallel list and the matching table row, then recomputes the
	 * totals; callers look pos up at click time because rows inserted at the top shift positions.
	 */
	public void XoaTenSanPham(int pos)
	{
		editMa.remove(pos);
		editTen2.remove(pos);
		editDongia.remove(pos);
		editSoluong.remove(pos);
		editSoluongThung.remove(pos);
		editTon.remove(pos);
		editCtkm.remove(pos);
		editXoa.remove(pos);
		editThanhtien.remove(pos);
		editDiem.remove(pos);
		vatList.remove(pos);
		isTlList.remove(pos);
		temp_spList.remove(pos);
		
		tbContent.removeViewAt(pos);
	
		tbContent.refreshDrawableState();
		TinhTien();
	}
	
	//tich luy
	public void Xoatichluy(final String idtl)
	{
		// Deletes accumulation programme idtl from the order on a worker thread, online or offline
		// according to runOnline, and lets uiXoaTichLuyCallback report the result held in ketqua.
		if (saveDialog != null)
			saveDialog.dismiss();
		
		saveDialog = ProgressDialog.show(this, "Xử lý...", "Đang xóa tích lũy , vui lòng chờ...", true, true);
		
		new Thread()
		{
			public void run()
			{
				Looper.prepare();
				ketqua = runOnline ? TichLuy.XoaTichLuy(info,dhId,idtl) : TichLuy.XoaTichLuy_Offline(NhapDonHangActivity.this, info, dhId, idtl); 
				uiXoaTichLuyCallback.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}
	
	/**
	 * Clears the busy state; on success shows the server message and flags the order list for
	 * reloading, otherwise shows the message as an error.
	 */
	private Handler uiXoaTichLuyCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (saveDialog != null)
				saveDialog.dismiss();
			setDangXuLy(false);
			if (ketqua[0].equals("1"))
			{
				Log.d("ChecksauLuu","voluu");
				ThongBao("Thông báo", ketqua[1]);
				
				DonHangListActivity.needToReloadDonHangList = true;
			}
			else
				ThongBao("Lỗi...", ketqua[1]);
		}
	};
	
	/**
	 * Recomputes the editSoluong value of row pos from its editSoluongThung value using the
	 * matching product in spAutocompleteList: round(value × getSoluong1 / getSoluong2). Example: 2
	 * with getSoluong1 24 and getSoluong2 1 gives 48. A negative pos, a non-numeric entry or a
	 * code not in the list leaves the row unchanged. Setting the quantity fires its watcher, which
	 * recomputes the totals.
	 */
	public void QuyDoiThungRaLe(int pos)
	{
		if (pos < 0)
			return;
		double sl1 = -1;
		try
		{
			sl1 = Double.parseDouble(editSoluongThung.get(pos).getText().toString());
		}
		catch (Exception e) { }
		if (sl1 >= 0)
		{
			String ma = editMa.get(pos).getText().toString();
			for (int i = 0; i < spAutocompleteList.size(); i++)
			{
				Sanpham2 sp = spAutocompleteList.get(i);
				if (sp.getMa().trim().equals(ma.trim()))
				{
					double  slRounD = Math.round(sl1  * sp.getSoluong1() / sp.getSoluong2()); 
					// The pattern writes a whole number without grouping separators.
					DecimalFormat df = new DecimalFormat("#######");
					editSoluong.get(pos).setText(df.format(slRounD));
					break;
				}
			}
		}
	}

	/**
	 * Shows a one-button message dialog; any exception while building or showing it is only
	 * logged.
	 */
	public void ThongBao(String title, String msg)
	{
		try
		{
			AlertDialog alertDialog = new AlertDialog.Builder(this).setIcon(0).setTitle(title).setPositiveButton("OK", null).setMessage(msg).create();
			alertDialog.show();
		} catch (Exception ex)
		{
			Log.d("NhapDonHang", ex.getMessage());
		}
	}

	Menu myMenu = null;
	/**
	 * Adds one menu item whose id 2 opens CtkmActivity with info.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		myMenu = menu;
		MenuItem ctkm = myMenu.add(1, 2, 2, "Chương trình khuyến mãi");
		ctkm.setIcon(R.drawable.ctkm);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case 2:
			Intent intent = new Intent(this, CtkmActivity.class);
			intent.putExtra("info", info);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Marks work in progress by disabling the promotion button and hiding wrapLayout; does nothing
	 * at all when isNew is 2, so dangXuLy never changes in that mode.
	 */
	public void setDangXuLy(boolean isDangXuLy)
	{
		if (!(isNew == 2))
		{
			dangXuLy = isDangXuLy;
			btnApKhuyenMai.setEnabled(!isDangXuLy);
			wrapLayout.setVisibility(isDangXuLy ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Hidden code field: disabled and never attached to a row.
	 */
	protected EditText createEditMaSP(String ma)
	{
		EditText myEdittext0 = new EditText(this);
		myEdittext0.setWidth((int) dip2px(100));
		myEdittext0.setEnabled(false);
		myEdittext0.setTextSize(ROW_TEXT_SIZE);
		myEdittext0.setText(ma);
		myEdittext0.setTextColor(NORMAL_ROW_TEXT_COLOR);
		return myEdittext0;
	}

	/**
	 * Tapping the name opens the search for this row, asking first when isApLaiTL is false; the
	 * product is kept as the view's tag.
	 */
	protected TextView createEditBtnTenSP(String tenSanPham, boolean enable, Sanpham2 sp)
	{
		TextView myTenSp = new TextView(this);
		myTenSp.setLayoutParams(paramTenSP);
		myTenSp.setGravity(Gravity.CENTER);
		myTenSp.setBackgroundResource(RS_COLOR);
		myTenSp.setEnabled(enable);
		myTenSp.setTextSize(ROW_TEXT_SIZE);
		myTenSp.setText(tenSanPham);
		myTenSp.setTextColor(NORMAL_ROW_TEXT_COLOR);
		myTenSp.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(final View v)
			{
				if (!isApLaiTL)
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(NhapDonHangActivity.this);
					dialog.setTitle("Thông báo");
					dialog.setMessage("Thêm sản phẩm sẽ tính chiết khấu lại từ đầu, bạn có muốn thêm sản phẩm?");
					dialog.setPositiveButton("Có",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface arg0,int arg1)
						{
							isApLaiTL = true;
							NhapSanPham(v);
						}
					}
					);
					dialog.setNegativeButton("Không",new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface arg0,int arg1) {
						}
					}
					);
					dialog.show();
				}
				else
				{
					NhapSanPham(v);
				}
			}
		});
		myTenSp.setTag(sp);
		return myTenSp;
	}

	/**
	 * The row is looked up with editXoa.indexOf at click time, so the index stays right after rows
	 * are inserted above it.
	 */
	protected Button createBtnClear(int visibility)
	{
		Button bntClear = new Button(this);
		bntClear.setLayoutParams(paramClear);
		bntClear.setBackgroundColor(Color.TRANSPARENT);
		bntClear.setBackgroundResource(RS_COLOR);
		bntClear.setGravity(Gravity.CENTER);
		bntClear.setBackgroundDrawable(new AutoButtonBackground(bntClear.getContext().getResources().getDrawable(R.drawable.remove)));
		bntClear.setVisibility(visibility);
		bntClear.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(final View v)
			{
				if (!isApLaiTL)
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(NhapDonHangActivity.this);
					dialog.setTitle("Thông báo");
					dialog.setMessage("Xóa sản phẩm sẽ tính chiết khấu lại từ đầu, bạn có xóa thêm sản phẩm?");
					dialog.setPositiveButton("Có",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface arg0,int arg1)
						{
							isApLaiTL = true;
							XoaTenSanPham(editXoa.indexOf(v));
						}
					}
					);
					dialog.setNegativeButton("Không",new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface arg0,int arg1) {
						}
					}
					);
					dialog.show();
				}
				else
				{
					XoaTenSanPham(editXoa.indexOf(v));
				}
			}
		});
		return bntClear;
	}

	protected EditText createEditDongiaSP(String dongia)
	{
		EditText myEdittext1 = new EditText(this);
		myEdittext1.setLayoutParams(paramSoLuong);
		myEdittext1.setTextSize(ROW_TEXT_SIZE);
		myEdittext1.setGravity(Gravity.CENTER);
		myEdittext1.setBackgroundColor(NORMAL_ROW_BG_COLOR);
		myEdittext1.setInputType(InputType.TYPE_CLASS_NUMBER);
		myEdittext1.setEnabled(false);
		myEdittext1.setTextColor(NORMAL_ROW_TEXT_COLOR);
		myEdittext1.setText(dongia);
		return myEdittext1;
	}
	
	/**
	 * Disabled, so the amount is only ever set by code.
	 */
	protected EditText createEditThanhTien(String soLuong)
	{
		EditText myEdittext1 = new EditText(this);
		myEdittext1.setLayoutParams(paramThanhTien);
		myEdittext1.setTextSize(ROW_TEXT_SIZE);
		myEdittext1.setGravity(Gravity.CENTER);
		myEdittext1.setBackgroundResource(RS_COLOR);
		myEdittext1.setInputType(InputType.TYPE_CLASS_NUMBER);
		myEdittext1.setEnabled(false);
		myEdittext1.setTextColor(NORMAL_ROW_TEXT_COLOR);
		myEdittext1.setText(soLuong);
		return myEdittext1;
	}

	protected EditText createEditDiem(String diem)
	{
		EditText myEdittext1 = new EditText(this);
		myEdittext1.setLayoutParams(paramDiem);
		myEdittext1.setTextSize(ROW_TEXT_SIZE);
		myEdittext1.setGravity(Gravity.CENTER);
		myEdittext1.setBackgroundResource(RS_COLOR);
		myEdittext1.setInputType(InputType.TYPE_CLASS_NUMBER);
		myEdittext1.setEnabled(false);
		myEdittext1.setTextColor(NORMAL_ROW_TEXT_COLOR);
		myEdittext1.setText(diem);
		return myEdittext1;
	}
	
	/**
	 * Any change sets isApLaiTL and refreshes the totals, so quantity edits never prompt for
	 * confirmation.
	 */
	protected EditText createEditSoluongSP(String soluong, boolean enable)
	{
		EditText myEditSoLuong = new EditText(this);
		myEditSoLuong.setLayoutParams(paramSoLuong);
		myEditSoLuong.setTextSize(ROW_TEXT_SIZE);
		myEditSoLuong.setGravity(Gravity.CENTER);
		myEditSoLuong.setInputType(InputType.TYPE_CLASS_NUMBER);
		myEditSoLuong.setEnabled(enable);
		myEditSoLuong.setTextColor(NORMAL_ROW_TEXT_COLOR);
		myEditSoLuong.setText(soluong);
		mCustomKeyboard.registerEditText(myEditSoLuong);
		myEditSoLuong.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)		{
				isApLaiTL = true;
				TinhTien();
			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			public void onTextChanged(CharSequence s, int start,int before, int count) {}
		});
		return myEditSoLuong;
	}

	/**
	 * The row index is looked up when the text changes rather than captured, because new rows are
	 * inserted at index 0.
	 */
	protected EditText createEditSoluongThungSP(String soluong, boolean enable)
	{
		final EditText myEdittext = new EditText(this);
		myEdittext.setLayoutParams(paramSoLuongThung);
		myEdittext.setTextSize(ROW_TEXT_SIZE);
		myEdittext.setGravity(Gravity.CENTER);
		myEdittext.setBackgroundColor(NORMAL_ROW_BG_COLOR);
		myEdittext.setInputType(InputType.TYPE_CLASS_NUMBER);
		myEdittext.setEnabled(enable);
		myEdittext.setTextColor(NORMAL_ROW_TEXT_COLOR);
		myEdittext.setText(soluong);
		mCustomKeyboard.registerEditText(myEdittext);
		myEdittext.addTextChangedListener(new  TextWatcher(){
			public void afterTextChanged(Editable s)
			{
				int pos = editSoluongThung.indexOf(myEdittext);
				QuyDoiThungRaLe(pos);
			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			public void onTextChanged(CharSequence s, int start,int before, int count) {}
		}
		);	
		return myEdittext;
	}

	/**
	 * A stock of "0" is shown as empty.
	 */
	protected EditText createEditTon(String ton,boolean enable)
	{
		EditText myEditTon = new EditText(this);
		myEditTon.setLayoutParams(paramTon);
		myEditTon.setTextSize(ROW_TEXT_SIZE);
		myEditTon.setGravity(Gravity.CENTER);
		myEditTon.setEnabled(enable);
		myEditTon.setBackgroundColor(NORMAL_ROW_BG_COLOR);
		myEditTon.setInputType(InputType.TYPE_CLASS_NUMBER);
		myEditTon.setTextColor(NORMAL_ROW_TEXT_COLOR);
		myEditTon.setText(ton.equals("0") ? "" : ton);
		return myEditTon;
	}
	
	/**
	 * Fills spSearchList and spMaSearchList with every product for an empty nspId or with those
	 * whose getNhomsp matches, hides the order screen and shows the search. A repeat call for the
	 * group already open returns at once.
	 */
	public void LocSanPham(String nspId)
	{
		if (temp_Nhom.equals(nspId))
			return;
		
		temp_Nhom = nspId;
		
		spSearchList = new ArrayList<Sanpham2>();
		spMaSearchList = new ArrayList<String>();
		if (nspId.length() == 0)
		{
			for (int i = 0; i < spAutocompleteList.size(); i++)
			{
				Sanpham2 sp = spAutocompleteList.get(i);
				spSearchList.add(sp);
				spMaSearchList.add(sp.getMa());
			}
		}
		else
		{
			for (int i = 0; i < spAutocompleteList.size(); i++)
			{
				Sanpham2 sp = spAutocompleteList.get(i);
				if (sp.getNhomsp().equals(nspId))
				{
					spSearchList.add(sp);
					spMaSearchList.add(sp.getMa());
				}
			}
		}
		
		setDangXuLy(true);
		layoutSearch.setVisibility(View.VISIBLE);
		layoutNhapSanPham.setVisibility(View.GONE);
		topLayout.setVisibility(View.GONE);
		
		Search(nspId);
	}
	//add search
	public void Search(String nspId)
	{
		// Rebuilds and shows the search list, wires the confirm button and clears the busy state
		// set by the caller.
		listView.setVisibility(View.GONE);
		
		displayListView(nspId);
		checkButtonClick();
		setDangXuLy(false);
		listView.setVisibility(View.VISIBLE);
	}	
	
	/**
	 * Converts each search product into a States entry, ticking those already in spDaChonList,
	 * then sizes the list and wires filtering, clearing and back. getView reads the adapter's
	 * private copy set by setData, while the item count comes from stateListS, so both are updated
	 * together.
	 */
	private void displayListView(String nspId)
	{
		stateList.clear();
		stateListS.clear();
		dataAdapter.clear();
		Log.d("NhapDonHangSearch","count sp search list= "+spSearchList.size());
		
		for (int i = 0; i < spSearchList.size(); i++)
		{
			// dongiagoc must be numeric; Double.parseDouble throws otherwise.
			Double gia = Double.parseDouble(spSearchList.get(i).dongiagoc);
		
			String gias=Model.dfInt.format (gia) ;
			String id = spSearchList.get(i).getMa();
			String tenCoDau = spSearchList.get(i).getTenCoDau();
			String donvi = spSearchList.get(i).getDonvitinh();
			States sp = new States(id, tenCoDau, false,gias,spSearchList.get(i).getAvailable(),id,donvi);
			// indexOf on spDaChonList keeps earlier ticks checked when the list is rebuilt.
			int vt =spDaChonList.indexOf(spSearchList.get(i));
			if(vt >=0)
			{
				sp.setSelected(true);
				Log.d("NhapDonHangSearch","duoc chon: "+ spSearchList.get(i).getTenCoDau());
			}
			
			stateList.add(sp);
		}
		stateListS.addAll(stateList);
		dataAdapter.setData(stateListS);
		listView.setCacheColorHint(Color.TRANSPARENT);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		try
		{
			// The list height is the screen height minus 209 dp in pixels, rounded; density 2
			// gives 418 px, so a 1920 px screen leaves 1502. The catch falls back to seven tenths
			// of the screen height.
			int reservedPx = (int) (209 * getResources().getDisplayMetrics().density + 0.5f);
			params.height = screenHeight - reservedPx;
		}
		catch (Exception e)
		{
			params.height = screenHeight * 7 / 10;
		}
		listView.setLayoutParams(params);
		listView.setAdapter(dataAdapter);
		
		inputSearch.setText("");
		inputSearch.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) { }

			public void afterTextChanged(Editable arg0)
			{
				String charText = Model.replaceAEIOU(arg0.toString().toLowerCase());
				int len = charText.length();
				
				stateListS.clear();
				
				for (int i = 0; i < stateList.size(); i++)
				{
					// Matching is done on lower-cased text after Model.replaceAEIOU, against both
					// the name and the code. The typed text is normalised the same way.
					String sp = Model.replaceAEIOU(stateList.get(i).getName().toLowerCase());
					String ma = Model.replaceAEIOU(stateList.get(i).getCode().toLowerCase());
					
					// An entry is kept when the typed text is no longer than its normalised name
					// and occurs in the name or in the code.
					if ((len <= sp.length()) && (sp.trim().indexOf(charText) >= 0 || ma.trim().indexOf(charText) >= 0)) 
					{
						stateListS.add(stateList.get(i));
					}
				}
				dataAdapter.setData(stateListS);
				dataAdapter.notifyDataSetChanged();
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
		
		// Back discards the ticks and the search data and returns to the order screen without
		// changing the table.
		btnBackSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				temp_Nhom = "zzzzzz";
				spDaChonList.clear();
				spSearchList.clear();
				stateList.clear();
				stateListS.clear();
				listView.removeAllViewsInLayout();
				dataAdapter.clear();
				
				currentPos = -1;
				layoutSearch.setVisibility(View.GONE);		
				topLayout.setVisibility(View.VISIBLE);	
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
			}
		});
	}
	
	/**
	 * Confirm: in add mode (currentPos -1) each ticked product becomes a new row. Iterating
	 * backwards while inserting each at index 0 keeps the tick order: ticks A, B, C are inserted
	 * C, B, A and end up as A, B, C at the top. The search state is then cleared as in Back.
	 */
	public void checkButtonClick()
	{	
		Button myButton = (Button) findViewById(R.id.findSelected);
		myButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (currentPos==-1)
				{
					for (int i = spDaChonList.size() -1; i>= 0; i--)
					{
						Sanpham2 sp = spDaChonList.get(i);
						Them_SanPham_Search(sp);
					}
				}
				temp_Nhom = "zzzzzz";
				spDaChonList.clear();
				spSearchList.clear();
				stateList.clear();
				stateListS.clear();
				listView.removeAllViewsInLayout();
				dataAdapter.clear();
				
				currentPos = -1;
				layoutSearch.setVisibility(View.GONE);		
				topLayout.setVisibility(View.VISIBLE);	
			}	
		});
	}
	
	/**
	 * Inserts a product at the top of the table and at index 0 of every parallel list, with an
	 * empty quantity. Adding a product resets spinnerTLD to its first entry and clears
	 * ctkmDiem_fk, so any points programme must be chosen again.
	 */
	protected void Them_SanPham_Search(Sanpham2 sp)
	{
		spinnerTLD.setSelection(0);
		ctkmDiem_fk="";
		TableRow row = new TableRow(this);
		row.setBaselineAligned(false);
		row.setLayoutParams(paramRow);
		row.setGravity(Gravity.LEFT);

		// A new Sanpham2 is stored in temp_spList, so later setDiem calls on the row change this
		// object rather than the one in spAutocompleteList.
		Sanpham2 sp1 =new Sanpham2(sp.getId(),sp.getMa(), sp.getTenCoDau(), sp.getDongia(),sp.getSoluong(), sp.getScheme(), sp.getAvailable(),sp.vat);
		
		temp_spList.add(0,sp1);
		vatList.add(0, sp.vat);
		isTlList.add(0, 0);
		
		EditText myEditMa = createEditMaSP(sp.getMa());
		editMa.add(0, myEditMa);

		TextView myTenSp = createEditBtnTenSP( sp.getTen() + " ( " + sp.getDonvitinh() + " ) ", true, sp);
		editTen2.add(0, myTenSp);

		Button bntClear = createBtnClear(View.VISIBLE);
		editXoa.add(0, bntClear);

		EditText myEdittext1 = createEditDongiaSP(sp.getDongia());
		editDongia.add(0, myEdittext1);

		EditText myEdittext2 = createEditTon(sp.getAvailable(),false);
		editTon.add(0, myEdittext2);
		
		EditText myEditSoLuong = createEditSoluongSP("", true);
		editSoluong.add(0, myEditSoLuong);

		EditText myEdittext = createEditSoluongThungSP(sp.getSoluongThung(), true);
		editSoluongThung.add(0, myEdittext);
		
		EditText myEdittextT = createEditThanhTien("");
		editThanhtien.add(0, myEdittextT);
		
		EditText myEdittextD = createEditDiem(sp.diem);
		editDiem.add(0, myEdittextD);
		
		EditText myEditCTKM = new EditText(this);
		myEditCTKM.setWidth((int) dip2px(150));
		myEditCTKM.setEnabled(false);
		myEditCTKM.setTextSize(12);
		myEditCTKM.setTextColor(NORMAL_ROW_TEXT_COLOR);
		editCtkm.add(0, myEditCTKM);

		row.addView(myTenSp);
		row.addView(myEdittext2);
		row.addView(myEdittext1);
		row.addView(myEdittext);
		row.addView(myEditSoLuong);
		row.addView(myEdittextT);
		row.addView(myEdittextD);
		row.addView(bntClear);
		tbContent.addView(row, 0);
	}
	
	/**
	 * Search list adapter. Tapping a row's checkbox either toggles the product in spDaChonList
	 * (currentPos -1) or, for a row being replaced, writes the chosen product into that row and
	 * closes the search. Rows are matched back to products by code through spMaSearchList.
	 */
	public class MyCustomAdapter extends ArrayAdapter<States>
	{
		/**
		 * Private copy read by getView; it shadows the activity's stateList of the same name.
		 */
		private ArrayList<States> stateList = new ArrayList<States>();
	
		public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<States> stateList) 
		{
			super(context, textViewResourceId, stateList);
			this.stateList.addAll(stateList);	         
		}

		private class ViewHolder
		{
			TextView donvisp;
			TextView giasp;
			TextView masp; 
			CheckBox name;
			TextView tonsp;
		}
		
		/**
		 * Replaces the copy; callers follow every change to stateListS with this call so count and
		 * content agree.
		 */
		public void setData(ArrayList<States> dataList)
		{
			this.stateList.clear();
			this.stateList.addAll(dataList);
		}
	
		@Override
		public Filter getFilter() 
		{
			return super.getFilter();
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			
			if (convertView == null)
			{
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.item_listview, null);
			
				holder = new ViewHolder();
				holder.giasp = (TextView) convertView.findViewById(R.id.txtdongia);
				holder.masp = (TextView) convertView.findViewById(R.id.txtmasp);
				holder.donvisp = (TextView) convertView.findViewById(R.id.txtdonvi);
				holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
				
				convertView.setTag(holder);
				
				holder.name.setOnClickListener( new View.OnClickListener() 
				{	
					@Override
					public void onClick(View v ) 
					{  
						CheckBox cb = (CheckBox) v;  
						States row = (States) cb.getTag();
						
						// In add mode a tick adds the product to spDaChonList and an untick
						// removes it; rows are only created when the confirm button is pressed.
						if (currentPos == -1)
						{
							row.setSelected(cb.isChecked());
							int vt =spMaSearchList.indexOf(row.getCode());
							if(row.isSelected())
							{
								Log.d("NhapDonHangSearch","duoc chon: "+ spSearchList.get(vt).getTenCoDau());
								Log.d("NhapDonHangSearch","vitri: "+ vt);
								spDaChonList.add(spSearchList.get(vt));
							}
							else 
							{
								Log.d("NhapDonHangSearch","duoc chon: "+ spSearchList.get(vt).getTenCoDau());
								Log.d("NhapDonHangSearch","vitri: "+ vt);
								spDaChonList.remove(spSearchList.get(vt));
							}
						}
						else if (currentPos >= 0)
						{
							// Replacing a row's product writes the new price, stock, code and VAT,
							// gives the row a fresh Sanpham2 and empties its quantity, then closes
							// the search as Back does.
							int vt =spMaSearchList.indexOf(row.getCode());
							Sanpham2 sp = spSearchList.get(vt);
							
							editTen2.get(currentPos).setTag(sp);
							editTen2.get(currentPos).setText(sp.getTen() + " ( " + sp.getDonvitinh() + " ) ");
							editDongia.get(currentPos).setText(sp.tiensauvat);
							String nhapton = sp.getAvailable();
							editTon.get(currentPos).setText(nhapton);
							editMa.get(currentPos).setText(sp.getMa());
							
							vatList.set(currentPos, sp.vat);
							isTlList.set(currentPos, 0);
							temp_spList.set(currentPos, new Sanpham2("", sp.getMa(), sp.getTenCoDau(), sp.getDongia(), sp.getSoluong(), sp.getScheme(), sp.getAvailable(),sp.vat));

							QuyDoiThungRaLe(currentPos);
							editSoluong.get(currentPos).setText("");
							
							temp_Nhom = "zzzzzz";
							spDaChonList.clear();
							spSearchList.clear();
							stateList.clear();
							stateListS.clear();
							listView.removeAllViewsInLayout();
							dataAdapter.clear();
							
							currentPos = -1;
							layoutSearch.setVisibility(View.GONE);		
							topLayout.setVisibility(View.VISIBLE);
						}
						else
							ThongBao("Lỗi...", "Không lấy được vi trí :" + currentPos);
					}  
				});  
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
	
			// Holder views are recycled, so every field and the checkbox tag are reset for the row
			// at this position.
			States row = stateList.get(position);
			holder.name.setText(row.getName());
			holder.name.setChecked(row.isSelected());
			holder.name.setTag(row);
			holder.giasp.setText(row.getGia());
			holder.masp.setText(row.getMasp());
			holder.donvisp.setText(row.donvi);
			return convertView;
		}
	}	
	//end search	
	private List<Ctkhuyenmai> createTLThem()
	{
		// Collects rows whose isTlList value is 2 and whose quantity is neither empty nor "0" as
		// accumulation entries: the scheme is the row name, VAT is "5" for the four listed schemes
		// and "10" otherwise, and the quantity text becomes chietkhauTL.
		List<Ctkhuyenmai> tch = new ArrayList<Ctkhuyenmai>();

		for (int i = 0; i < isTlList.size(); i++)
		{
			int loai = isTlList.get(i);
			if (loai == 2)
			{
				String sl = editSoluong.get(i).getText().toString().trim().replaceAll(",", "");

				if(!sl.equals("") && !sl.equals("0"))
				{
					Log.d("ApltichLUy", "VO deycmnr");
					Ctkhuyenmai ctkm= new Ctkhuyenmai();
					
					String schemeTL = editTen2.get(i).getText().toString().trim();
					String vat = "10";
					if (schemeTL.equals("CN5")||schemeTL.equals("CT5")||schemeTL.equals("CQB5")||schemeTL.equals("CQX5") )
						vat = "5";
					ctkm.schemeTL=schemeTL;
					ctkm.vatTL=vat;
					ctkm.chietkhauTL=sl;
		
					tch.add(ctkm);
				}
			}
		}

		return tch;
	}

	//back de thoat
	@Override
	public void onBackPressed()
	{
		// Back asks before closing the order, like backBtn; the default back behaviour is not
		// called.
		AlertDialog.Builder builder = new AlertDialog.Builder(NhapDonHangActivity.this);
		builder.setTitle("Thông báo");
		builder.setMessage("Bạn có chắc chắn muốn thoát đơn hàng ?");
		builder.setPositiveButton("Có", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				NhapDonHangActivity.this.finish();
			}
		})
		.setNegativeButton("Không", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
			}
		} );
		builder.show();	
	}

	/**
	 * Entry point for promotion and save requests. Ignored while busy; otherwise it marks busy,
	 * recomputes and collects product rows. No rows gives an error, two rows with different VAT
	 * give an error, duplicate codes let the user merge them or go back, and a clean list goes
	 * straight to apkm2. The error paths and the go-back choice clear the busy state.
	 */
	public void click_apkhuyenmai(final boolean boquaApKm)
	{
		if (!dangXuLy)
		{
			setDangXuLy(true);
			Log.d("NhapDonHangActivity", "btnApKhuyenMai: onClick...");
			TinhTien();
			
			final List<Sanpham2> spList = createSpList();
			if (spList.size() == 0)
			{
				ThongBao("Lỗi...", "Không có sản phẩm nào được nhập số lượng");
				setDangXuLy(false);
			}
			else
			{
				boolean khacthue = false;
				boolean khongtrung = true;
				// Each pair of rows is compared; break leaves only the inner loop, so the outer
				// loop keeps checking later rows.
				for (int i = 0; i < spList.size() - 1; i++)
				{
					Sanpham2 sp1 = spList.get(i);
					for (int j = i + 1; j < spList.size(); j++)
					{
						Sanpham2 sp2 = spList.get(j);
						if (sp2.vat != sp1.vat)
						{
							khacthue = true;
							break;
						}
						if (sp2.getMa().equals(sp1.getMa()))
						{
							khongtrung = false;
							break;
						}
					}
				}
				
				if (khacthue)
				{
					Model.ThongBao(this, "Lỗi", "Lỗi tồn tại 2 thuế xuất trong đơn hàng");
					setDangXuLy(false);
				}
				else if (!khongtrung)
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle("Lỗi..");
					dialog.setMessage("Có sản phẩm trùng mã trong đơn hàng, bạn muốn?");
					dialog.setPositiveButton("Cộng dồn số lượng", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							apkm2(spList, boquaApKm);
						}
					});
					dialog.setNegativeButton("Kiểm tra lại", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							setDangXuLy(false);
						}
					});
					dialog.show();
				}
				else
				{
					apkm2(spList, boquaApKm);
				}
			}
		}
	}

	//tich luy
	private void showdialog(final ArrayList<CTTL> khsns)
	{
		// Shows the accumulation programmes in a full-screen dialog; tapping one parses its
		// getThuong text as a JSON array of levels and opens the detail dialog, and a parse
		// failure is only printed.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LayoutInflater inflater = getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.customdialogtl, null);
		
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		layoutParams.copyFrom(window.getAttributes());
		layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
		layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
		window.setAttributes(layoutParams );

		final ListView lv = (ListView)dialogView.findViewById(R.id.lv1);
		adapterCTTL=new CustomListAdapterCTTL(this, khsns);
		lv.setAdapter (adapterCTTL);
		setListViewHeightBasedOnChildren(lv);
	
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				try {
					JSONArray mangctuong = new JSONArray(khsns.get(arg2).getThuong() );
					showdialogchitiettl(mangctuong);
				}catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
		Button btn =(Button)dialogView.findViewById(R.id.buttonthoat);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				dialog.cancel();
			}
		});
		
		dialog.setContentView(dialogView);
		dialog.show();
		dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
	}
	/**
	 * Reuses the same layout with relabelled headers and turns each JSON level into a CTTL line.
	 * Levels with an empty or single-space SANPHAM are money rewards: donvi "0" shows chietkhau as
	 * a percentage, any other donvi formats it with Model.df2; other levels show the product text.
	 * A level with a missing key is skipped.
	 */
	private void showdialogchitiettl (JSONArray khsns)		
	{
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LayoutInflater inflater = getLayoutInflater();
		
		final View dialogView = inflater.inflate(R.layout.customdialogtl, null);
		TextView texttieude=(TextView)dialogView.findViewById(R.id.texttieude);
		texttieude.setText("CHI TIẾT CHƯƠNG TRÌNH TÍCH LŨY");
		TextView texttex1=(TextView)dialogView.findViewById(R.id.tex1);
		texttex1.setText("Mức");
		TextView texttex2=(TextView)dialogView.findViewById(R.id.tex2);
		texttex2.setText("Danh Số Từ");
		TextView texttex3=(TextView)dialogView.findViewById(R.id.tex3);
		texttex3.setText("Danh Số Đến");
		TextView texttex4=(TextView)dialogView.findViewById(R.id.tex4);
		texttex4.setText("Thưởng");	
		ArrayList<CTTL> listtl=new ArrayList<CTTL>();
		
		String muc, tumuc, denmuc, thuong;
		for (int i = 0; i < khsns.length();i++)
		{
			try
			{
				if(khsns.getJSONObject(i).getString("SANPHAM").toString().length()< 1||khsns.getJSONObject(i).getString("SANPHAM").toString().equals(" "))
				{
					//ck
					if(khsns.getJSONObject(i).getString("donvi").toString().equals("0"))
					{
						muc = khsns.getJSONObject(i).getString("muc").toString();
						tumuc = Model.dfInt.format(Double.parseDouble(khsns.getJSONObject(i).getString("tumuc").toString()));
						denmuc = Model.dfInt.format(Double.parseDouble(khsns.getJSONObject(i).getString("denmuc").toString()));
						thuong = "Ck: "+khsns.getJSONObject(i).getString("chietkhau").toString() +"%"; 
						
						listtl.add(new CTTL("", muc,tumuc, denmuc, thuong, ""));
					}  
					else
					{
						//trigia
						muc = khsns.getJSONObject(i).getString("muc").toString();
						tumuc = Model.dfInt.format(Double.parseDouble(khsns.getJSONObject(i).getString("tumuc").toString()));
						denmuc =Model.dfInt.format(Double.parseDouble(khsns.getJSONObject(i).getString("denmuc").toString()));
						thuong = ""+ Model.df2.format(Double.parseDouble(khsns.getJSONObject(i).getString("chietkhau").toString())); 
						
						listtl.add(new CTTL("", muc,tumuc, denmuc, thuong, ""));
					}
				}else
				{
					muc = khsns.getJSONObject(i).getString("muc").toString();
					tumuc = Model.dfInt.format(Double.parseDouble(khsns.getJSONObject(i).getString("tumuc").toString()));
					denmuc = Model.dfInt.format(Double.parseDouble(khsns.getJSONObject(i).getString("denmuc").toString()));
					thuong = "Sp: "+ khsns.getJSONObject(i).getString("SANPHAM").toString() ;
					listtl.add(new CTTL("", muc,tumuc, denmuc, thuong, ""));
				}	
			} catch (JSONException e1)
			{
				e1.printStackTrace();
			}
		}
		
		final ListView lv = (ListView)dialogView.findViewById(R.id.lv1);
		adapterCTTL=new CustomListAdapterCTTL(this, listtl);
		lv.setAdapter (adapterCTTL);
		setListViewHeightBasedOnChildren(lv);
		
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		layoutParams.copyFrom(window.getAttributes());
		layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
		layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
		window.setAttributes(layoutParams );
		
		Button btn =(Button)dialogView.findViewById(R.id.buttonthoat);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				dialog.cancel();
			}
		});
		
		dialog.setContentView(dialogView);
		dialog.show();
		dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
	}
	
	/**
	 * Shared by both accumulation dialogs; each one replaces it.
	 */
	public CustomListAdapterCTTL adapterCTTL;
	/**
	 * Sets the list height from its rows: each row is measured, 22 pixels are added per row, plus
	 * one divider between rows. Example: 3 rows of 60 px with 1 px dividers give 3 × 82 + 2 = 248.
	 * With no adapter nothing changes.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter listAdapter = listView.getAdapter(); 
		if (listAdapter == null) {
			return;
		}

		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				View.MeasureSpec.UNSPECIFIED);

		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// The returned view is passed back as convertView, so an adapter that recycles reuses
			// one view for every measurement.
			view = listAdapter.getView(i, view, listView);
			if (i == 0) {
				view.setLayoutParams(new ViewGroup.LayoutParams(widthSpec, ViewGroup.LayoutParams.FILL_PARENT));
			}
			view.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight()+22;
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		
		listView.setLayoutParams(params);
	}
	//tinh diem
	private void createRsTichluyDacBiet(final String dhId , String khId)
	{
		// Loads the special accumulation programmes for the customer and order into
		// listtichluydacbiet, clearing it first. Each entry takes its checked state from ischeck,
		// its VAT, and a detail line: the tratien amount when it is not "0", otherwise one line
		// per "@"-separated trasp item. For an existing order tichluydbdachon then rebuilds the
		// selection. Errors are swallowed.
		Map<String, Object> rawParams = new LinkedHashMap<String, Object>();
		rawParams.put("id", dhId);
		rawParams.put("khId", khId);
		
		listtichluydacbiet.clear();
		
		MyAsyncTask runner = new MyAsyncTask(info, rawParams, "RsTichluyDacBiet", true, NhapDonHangActivity.this);
		runner.setOnResultsListener(new GetResponse()
		{
			public void getData(String response, boolean status)
			{
				try{
					Log.d("Response BaoCao_nhomsp", "----------" +response);
					if(status)
					{
						org.json.JSONArray d = new org.json.JSONArray(response);
						
						if(d.getJSONObject(0).getString("RESULT").equals("1"))
						{
							org.json.JSONArray tlts = new org.json.JSONArray(d.getJSONObject(0).getString("MSG"));
						
							for(int i=0; i< tlts.length();i++)
							{
								DataRs rs = new DataRs(tlts.getJSONObject(i).getString("DuyetKm_FK"), tlts.getJSONObject(i).getString("diengiai"));
								rs.checked = Integer.parseInt(tlts.getJSONObject(i).getString("ischeck"))> 0;
								rs.setVat(tlts.getJSONObject(i).getString("vat"));
							
								if(!tlts.getJSONObject(i).getString("tratien").equals("0"))
								{
									rs.chitiet ="trả tiền: "+Model.dfInt.format(Double.parseDouble(tlts.getJSONObject(i).getString("tratien")));
									Log.d("tratien", "getData: "+Model.dfInt.format(Double.parseDouble(tlts.getJSONObject(i).getString("tratien"))));
								}else
								{
									// Example: trasp "A;x;3@B;y;1" gives "Sp:A sl:3" and "Sp:B
									// sl:1" lines, using fields 0 and 2; empty items and "null"
									// are skipped.
									for (String item: tlts.getJSONObject(i).getString("trasp").split("@"))
									{
										if (item.length() > 0)
											if (!item.equals("null"))
											{
												String it[] = item.split(";");
												rs.chitiet+="Sp:"+it[0]+"\t  sl:"+it[2]+"\n";
											}
									}
								}
								listtichluydacbiet.add(rs);
							}
						}
						
						if(dhId.length() > 0)
							tichluydbdachon();
					}
					Log.d(" listtichluydacbiet", "----------size"+listtichluydacbiet.size());
				}catch(Exception ex){}
			}
		});
		runner.execute();
	}
	ImageView imagebtnhm;
	/**
	 * Opens the special accumulation list; tapping an entry toggles it and gives every entry with
	 * the same pk_seq the same state, then tichluydbdachon rebuilds the id list and label. With no
	 * entries only a toast is shown.
	 */
	public void tichluyClick(View view)
	{
		if(listtichluydacbiet.size() > 0)
		{
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			LayoutInflater inflater = getLayoutInflater();
			
			final View dialogView = inflater.inflate(R.layout.customdialogtl2, null);
			TextView texttieude=(TextView)dialogView.findViewById(R.id.texttieude);
			texttieude.setText(" CHƯƠNG TRÌNH TÍCH LŨY ĐB");
			final ListView lv = (ListView)dialogView.findViewById(R.id.lv1);
			setListViewHeightBasedOnChildren(lv);
			
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			layoutParams.copyFrom(window.getAttributes());
			layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
			layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
			window.setAttributes(layoutParams );
			final CustomAdapterTLDB adapter = new CustomAdapterTLDB((ArrayList)listtichluydacbiet, getApplicationContext());
			
			lv.setAdapter(adapter);
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					DataRs rs = listtichluydacbiet.get(arg2);
					rs.checked = !rs.checked;
					for(int i=0; i<listtichluydacbiet.size();i++)
					{
						if(listtichluydacbiet.get(i).pk_seq.equals(rs.pk_seq))
						{
							listtichluydacbiet.get(i).checked = rs.checked;
						}
					}
					adapter.notifyDataSetChanged();
					
					tichluydbdachon();
				}
			});
			
			Button btn =(Button)dialogView.findViewById(R.id.buttonthoat);
			btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{
					dialog.cancel();
				}
			});
		
			dialog.setContentView(dialogView);
			dialog.show();
			dialog.getWindow();
		}else
			Model.ToastTB(this, "Không có tích lũy ĐB");
	}
	private EditText editTextGhichu;
	private TextView textView_tichlydb;
	String listidtichliudb="";
	/**
	 * Rebuilds listidtichliudb as comma-separated "pk_seq_vat" pairs of the checked entries and
	 * the label as their descriptions; e.g. checked 12 with VAT 10 and 15 with VAT 5 give
	 * "12_10,15_5". With none checked the id list is empty and the label shows the prompt text.
	 */
	private void tichluydbdachon ()
	{
		listidtichliudb="";
		String ct ="";
		for (DataRs item: listtichluydacbiet)
		{
			if(item.checked)
			{
				textView_tichlydb.setText("");
				ct+= item.diengiai+",";
				listidtichliudb +=  item.pk_seq+"_"+item.getVat() +",";
			}
		}
		if(listidtichliudb.length() > 1)
		{
			listidtichliudb = listidtichliudb.substring(0, listidtichliudb.length() -1);
			ct = ct.substring(0, ct.length()- 1);
			textView_tichlydb.setText(ct);
		}
		else
			textView_tichlydb.setText("Chọn tích lũy ĐB");
	}
	/**
	 * Read by the save and promotion buttons, which ask for confirmation when it has entries but
	 * listidtichliudb is empty.
	 */
	List<DataRs> listtichluydacbiet = new ArrayList<DataRs>();
	//end tich luy

	private void LoadKhuyenMaiDiem()
	{
		// Requests the points programmes for the customer and order into spinnerTLD, preselecting
		// the one whose pk_seq equals ctkmDiem_fk. Choosing position 0 only records its id; any
		// other position shows its diemtl in txtsodiem and asks laydiemtlKM to recompute the
		// points. Errors inside the response are only logged.
		try
		{	
			Log.d("LoadKhuyenMaiDiem1","LoadKhuyenMaiDiem: "+ ctkmDiemId);
			Map<String, Object> rawParams = new LinkedHashMap<String, Object>();
			rawParams.put("nppId", info.nppId);
			rawParams.put("KhachhangId", khId);
			if (dhId==null)
			{
				rawParams.put("donhangId", "");
				Log.d("LoadKhuyenMaiDiem","LoadKhuyenMaiDiem donhangId: ");
			}
			else
			{
				rawParams.put("donhangId", dhId); 
				Log.d("LoadKhuyenMaiDiem","LoadKhuyenMaiDiem donhangId: "+ dhId);
			}
			rawParams.put("ctkmId", ctkmDiemId); 
			Log.d("LoadKhuyenMaiDiem","LoadKhuyenMaiDiem nppid: "+ info.nppId);
			Log.d("LoadKhuyenMaiDiem","LoadKhuyenMaiDiem khachhagn: "+ khId);
			Log.d("LoadKhuyenMaiDiem","LoadKhuyenMaiDiem ctkmDiemId: "+ ctkmDiemId);
			MyAsyncTask runner = new MyAsyncTask(info,rawParams, "getKhuyenMaiDiem", false, NhapDonHangActivity.this);
			runner.setOnResultsListener(new GetResponse()
			{
				@Override
				public void getData(String response, boolean status)
				{		
					try
					{
						Log.d("getKhuyenMaiDiem ctkmDiem_fk " + ctkmDiem_fk, "----------"+response);
						if (status)
						{
							khuyenmaiList = KhuyenMai.getCTKMDiem(response);
							
							String[] khuyenmai = new String[khuyenmaiList.size()];
							for (int i = 0; i < khuyenmaiList.size(); i++)
								khuyenmai[i] = khuyenmaiList.get(i).diengiai;

							CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(NhapDonHangActivity.this, khuyenmai);
							spinnerTLD.setAdapter(adapter);

							spinnerTLD.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
							{
								public void onItemSelected(AdapterView<?> arg0, View arg1,int pos, long arg3)
								{
									Log.d("onItemSelected", "onItemSelected: "+pos);
									if (pos!=0) {
										Log.d("Test cua A: ", ""+pos);
										Log.d("Test cua A: ", ""+khuyenmaiList.get(pos).diemtl);
										ctkmDiemId= khuyenmaiList.get(pos).pk_seq;
										txtsodiem.setText(khuyenmaiList.get(pos).diemtl);						
										if (ctkmDiemId.trim().length() > 0 && (isNew ==0 || isNew== 1||isNew== 2))
										{
											laydiemtlKM(ctkmDiemId,pos);
										}
									}else {ctkmDiemId=khuyenmaiList.get(pos).pk_seq;}
								}
								public void onNothingSelected(AdapterView<?> arg0) { }
							});
							
							for (int i = 0; i < khuyenmaiList.size(); i++)
							{
								khuyenmai[i]=khuyenmaiList.get(i).diengiai;
								Log.d("khuyenmaiList get", "getData: "+khuyenmaiList.get(i).pk_seq);
								if(khuyenmaiList.get(i).pk_seq.equals(ctkmDiem_fk) ){
									spinnerTLD.setSelection(i);
								}
							}
						}
					}
					catch (Exception e) {  Log.d("Test cua A lai", e.toString());}
				}
			});
			runner.execute();
			Log.d(TAG, "LoadKhuyenMaiDiem: txtsodiem" + txtsodiem.getText());
			// Runs before the request answers, so it uses the points already on screen.
			TinhTien();
		}
		catch (Exception ex)
		{
			Toast.makeText(this, "Lỗi tải dữ liệu chương trình khuyến mãi điểm", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Reloads the points programmes and shows diemtl of entry pos in txtsodiem; the final TinhTien
	 * runs before that answer arrives.
	 */
	private void LoadKhuyenMaiDiem2(final int pos)
	{	
		Log.d("LoadKhuyenMaiDiem1","LoadKhuyenMaiDiem: "+ ctkmDiemId);
		Map<String, Object> rawParams = new LinkedHashMap<String, Object>();
		rawParams.put("nppId", info.nppId);
		rawParams.put("KhachhangId", khId);
		if (dhId==null)
			rawParams.put("donhangId", "");
		else rawParams.put("donhangId", dhId); 
		rawParams.put("ctkmId", ctkmDiemId); 
		MyAsyncTask runner = new MyAsyncTask(info,rawParams, "getKhuyenMaiDiem", false, NhapDonHangActivity.this);
		runner.setOnResultsListener(new GetResponse()
		{
			@Override
			public void getData(String response, boolean status)
			{		
				try
				{
					Log.d("getKhuyenMaiDiem ctkmDiem_fk " + ctkmDiem_fk, "----------"+response);
					if (status)
					{
						khuyenmaiList = KhuyenMai.getCTKMDiem(response);
						Log.d("khuyenmaiList", "getData: "+khuyenmaiList.get(pos).diengiai+khuyenmaiList.get(pos).diemtl);
						txtsodiem.setText(khuyenmaiList.get(pos).diemtl);
					}
				}
				catch (Exception e) {  Log.d("Test cua A lai", e.toString());}
			}
		});
		runner.execute();
		Log.d(TAG, "LoadKhuyenMaiDiem: txtsodiem" + txtsodiem.getText());
		TinhTien();
	}
	/**
	 * Points counterpart of click_apkhuyenmai without the VAT check. No product rows resets
	 * spinnerTLD to its first entry; duplicate codes ask whether to merge; otherwise the programme
	 * points are refreshed and the per-product and total points requested. The busy state is
	 * cleared when TinhDiemKhuyenMai answers or the user chooses to go back.
	 */
	public void laydiemtlKM(final String ctkmDiemId,int pos)
	{
		if (!dangXuLy)
		{				
			setDangXuLy(true);
			Log.d("NhapDonHangActivity", "btnApKhuyenMai: onClick...");
			
			final List<Sanpham2> spList = createSpList();
			if (spList.size() == 0)
			{
				ThongBao("Lỗi...", "Không có sản phẩm nào được nhập số lượng");
				spinnerTLD.setSelection(0);
				setDangXuLy(false);
			}
			else
			{	
				Log.d("laydiemtlKM1","laydiemtlKM: ");
				boolean khongtrung = true;
				for (int i = 0; i < spList.size() - 1; i++)
				{
					Sanpham2 sp1 = spList.get(i);
					for (int j = i + 1; j < spList.size(); j++)
					{
						Sanpham2 sp2 = spList.get(j);
						if (sp2.getMa().equals(sp1.getMa()))
						{
							khongtrung = false;
							break;
						}
					}
				}
				
				if (!khongtrung)
				{
					Log.d("laydiemtlKM2","laydiemtlKM: ");
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle("Lỗi..");
					dialog.setMessage("Có sản phẩm trùng mã trong đơn hàng, bạn muốn?");
					dialog.setPositiveButton("Cộng dồn số lượng", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							LoadDiemKmList(spList,ctkmDiemId);
						} 
					});
					dialog.setNegativeButton("Kiểm tra lại", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							setDangXuLy(false);
						}
					});
					dialog.show();
				}
				else
				{
					Log.d("laydiemtlKM3","laydiemtlKM: ");	
					LoadKhuyenMaiDiem2(pos);
					LoadDiemKmList(spList,ctkmDiemId);
				}
			}
		}
	}
	/**
	 * Merges duplicate codes and encodes the list as "code#quantity" pairs joined by ";", e.g. A 3
	 * and B 5 give "A#3;B#5". The per-product request gets the string with its trailing ";" and
	 * trims it itself; the total request sends the trimmed form and its numeric answer becomes
	 * sumDiemKM.
	 */
	private void LoadDiemKmList(List<Sanpham2> spList, String ctkmDiemId)
	{
		Log.d("LoadDiemKmList", "vao LoadDiemKmList: ");
		
		congDonSoLuong(spList);
		String splist = "";

		for(int i =0; i <spList.size();i++)
		{
			splist += spList.get(i).getMa()+"#";
			splist += spList.get(i).getSoluong()+";";
		}
		if(splist.length()>0){
			LoadDiemKmList_Sp(splist,ctkmDiemId);
			splist = splist.substring(0, splist.length() -1);

			Map<String, Object> rawParams = new LinkedHashMap<String, Object>();
			rawParams.put("ctkmDiemId", ctkmDiemId);
			rawParams.put("listsp", splist);
			rawParams.put("donhangId", dhId);
			MyAsyncTask runner = new MyAsyncTask(info,rawParams, "TinhDiemKhuyenMai", true, NhapDonHangActivity.this);
			runner.setOnResultsListener(new GetResponse()
			{
				public void getData(String response, boolean status)
				{
					Log.d("Response TinhDiem", "----------"+response);
					// The busy state is cleared on any answer, successful or not.
					setDangXuLy(false);
					if (status)
					{
						try {
							sumDiemKM=Double.parseDouble(response);
							TinhTien();
						}
						catch (Exception e) {
							Toast.makeText(NhapDonHangActivity.this, "Lỗi lấy điểm khuyến mãi", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			runner.execute();
			Log.d(TAG, "LoadDiemKmList: txtsodiem"+txtsodiem.getText());
		}
	}
	/**
	 * Requests per-product points and copies them back by position: entry i of the MSG array goes
	 * to row i of createSpList and to editDiem row i, and its per-unit diem goes to every
	 * temp_spList entry whose getId equals the entry's masp. A failure on one entry is logged and
	 * the rest continue.
	 */
	private void LoadDiemKmList_Sp(final String sp,String ctkmDiemId)
	{
		String splist = sp;
		if(sp.length() > 0){splist = splist.substring(0, splist.length() -1);}
		
		Map<String, Object> rawParams = new LinkedHashMap<String, Object>();
		rawParams.put("ctkmDiemId", ctkmDiemId);
		rawParams.put("listsp", splist);
		MyAsyncTask runner = new MyAsyncTask(info,rawParams, "getDiem_SP", true, NhapDonHangActivity.this);
		runner.setOnResultsListener(new GetResponse()
		{
			public void getData(String response, boolean status)
			{
				Log.d("Response getDiem_SP", "----------"+response);
				if (status)
				{
					try {
						JSONArray js = new JSONArray(response);
						if (js.length() > 0)
						{
							JSONArray jsArray = new JSONArray(js.getJSONObject(0).getString("MSG"));
							List<Sanpham2> spList = createSpList();	
							spDaChonList.clear();	
							
							for(int i = spList.size() -1; i >= 0; i--)
							{
								Sanpham2 sp1 = spList.get(i);		
								try {
									sp1.setDiem( jsArray.getJSONObject(i).getString("tongdiem") );
									Log.d("diem ----", jsArray.getJSONObject(i).getString("masp") + "----------" + jsArray.getJSONObject(i).getString("tongdiem"));
									
									editDiem.get(i).setText(jsArray.getJSONObject(i).getString("tongdiem"));
									
									for(int y=temp_spList.size()-1;y>=0;y--){
										if(temp_spList.get(y).getId().equals( jsArray.getJSONObject(i).getString("masp"))){
											temp_spList.get(y).setDiem(jsArray.getJSONObject(i).getString("diem"));
											Log.d(" xxxxxxxxxxxxxx sp list diem "+ jsArray.getJSONObject(i).getString("diem")
													, "----------getId: "+ temp_spList.get(y).getId().toString());
										}
									}
									Log.d("sp list init don donhang", "----------"+temp_spList.get(i).toString());
								} catch (Exception ex) 
								{Log.d("Exception diem",  "----------"+ex.toString());}
							}
							TinhTien();
						}
					} catch (Exception ex)
					{
						Model.ThongBao(NhapDonHangActivity.this, "Thông báo", "Không tải được thông tin điêm sản phẩm."+ex.toString());
						ex.printStackTrace();
					}
				}
			}
		});
		runner.execute();
	
		Log.d(TAG, "LoadDiemKmList: txtsodiem"+txtsodiem.getText());
	}
	/**
	 * Collects product rows (no promotion text, non-empty code and name, quantity above 0) as new
	 * Sanpham2 objects with commas stripped. Points per unit are editDiem divided by quantity,
	 * e.g. 30 and 6 give "5.0"; a non-numeric value is only logged. The result also replaces
	 * dh_spList, so the next Khoitao draws exactly these rows.
	 */
	public List<Sanpham2> createSpList()
	{
		List<Sanpham2> spList = new ArrayList<Sanpham2>();
		
		String soluong;
		for (int i = 0; i < temp_spList.size(); i++)
		{
			if (editCtkm.get(i).getText().toString().trim().length() <= 0)
			{
				if (!temp_spList.get(i).getMa().equals(""))
				{
					soluong = editSoluong.get(i).getText().toString().trim().replaceAll(",", "");
					if (soluong.length() > 0 && editTen2.get(i).getText().toString().trim().length() > 0  && Model.parseDouble(soluong) > 0 )
					{
						Sanpham2 sp1 = new Sanpham2();
						String masp = temp_spList.get(i).getMa();
						String tensp = temp_spList.get(i).getTen();
						String availablesp = temp_spList.get(i).getAvailable().replaceAll(",", "");
						String dongia = temp_spList.get(i).getDongia().replaceAll(",", "");
						String scheme = temp_spList.get(i).getScheme().trim();
						
						sp1.tiensauvat = editDongia.get(i).getText().toString().trim().replaceAll(",", "");
						
						sp1.setMa(masp);
						sp1.setTen(tensp);
						sp1.setAvailable(availablesp);
						sp1.setDongia(dongia);
						sp1.setSoluong(soluong);
						sp1.setSoluongThung(editSoluongThung.get(i).getText().toString().trim().replace(",", ""));   
						sp1.setScheme(scheme);
						sp1.vat = vatList.get(i);
						try
						{
							sp1.diem=String.valueOf( (Double.parseDouble(editDiem.get(i).getText().toString().trim().replace(",", "")))
									/Double.parseDouble(soluong));
						}catch(Exception ex)
						{
							Log.e("Exception sanp.diem", ""+ex.toString());
						}
						
						spList.add(sp1);
					}
				}
			}
		}
		// The old list is cleared before the reference is replaced.
		dh_spList.clear();
		dh_spList =spList;
		return spList;
	}

	/**
	 * Plain text spinner adapter over a string array; a new TextView is built on every call and
	 * convertView is not reused, and the closed view shows a down arrow.
	 */
	public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter
	{
		private String[] asr;
		private final Context activity;

		public CustomSpinnerAdapter(Context context, String[] asr)
		{
			this.asr = asr;
			activity = context;
		}

		@Override
		public int getCount()
		{
			return asr.length;
		}

		@Override
		public Object getItem(int i)
		{
			return asr[i];
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			TextView txt = new TextView(NhapDonHangActivity.this);
			txt.setPadding(16, 16, 16, 16);
			txt.setTextSize(18);
			txt.setGravity(Gravity.CENTER_VERTICAL);
			txt.setText(asr[position]);
			txt.setTextColor(Color.parseColor("#000000"));
			return txt;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent)
		{
			TextView txt = new TextView(NhapDonHangActivity.this);
			txt.setGravity(Gravity.CENTER);
			txt.setPadding(16, 16, 16, 16);
			txt.setTextSize(16);
			txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
			txt.setText(asr[i]);
			txt.setTextColor(Color.parseColor("#000000"));
			return txt;
		}	
	}

	/**
	 * Required by the TextWatcher interface the activity implements; the per-field watchers
	 * defined above do the recalculation.
	 */
	@Override
	public void afterTextChanged(Editable arg0)
	{
	}
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3)
	{
	}
	@Override
	public void onTextChanged(CharSequence arg0, int arg1,int arg2, int arg3)
	{
	}
}
