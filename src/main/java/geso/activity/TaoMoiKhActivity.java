/*
 * Builds a form for creating a new customer and sends it for creation only when the app runs
 * online. Each background step runs in AscTaskKiemTra, chosen by an action code: 1 loads the
 * lookup lists, 2 loads the districts of a province, 3 loads the wards of a district, and 0
 * creates the customer. Spinner listeners store the chosen items in the *Current fields. The save
 * handler checks those fields, and the create step then reads them on the background thread.
 * Choosing a province starts action 2, and choosing a district in the rebuilt district spinner
 * starts action 3. On success, results go into MainActivity's static fields and the activity
 * finishes.
 */
package geso.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.KHO;
import geso.model.KenhBH;
import geso.model.KhachHang;
import geso.model.Model;
import geso.model.NVGN;
import geso.model.PhuongXa;
import geso.model.QuanHuyen;
import geso.model.TinhThanh;
import geso.model.TonKho;
import geso.model.Tuyenbanhang;

import java.util.ArrayList;
import java.util.List;

public class TaoMoiKhActivity extends Activity
{
	/**
	 * Copied from info in onCreate. createKhachHang reads it to decide between calling the
	 * creation method and setting an offline notice. Being static, it keeps the last value seen by
	 * any instance.
	 */
	public static boolean runOnline = false;
	Spinner tbh = null;
	Spinner tsvt = null;
	EditText txtTen = null;
	EditText txtDiachi = null;
	EditText txtDienthoai = null;
	MainInfo info;
	String[] tuyenbhList;
	String[] tansovtList;
	/**
	 * Index into ListTBH and tuyenbhList, which share the same order. It is set by the route
	 * spinner and read when the customer is created.
	 */
	int posTbh;
	/**
	 * Index into tansovtList. It defaults to 2, which selects "F4".
	 */
	int posTs;
	Spinner spinnerTbh = null;
	Button btnCapNhatKh = null;
	Button btnThoat = null;
	List<TonKho> tonkhoList = null;
	Spinner spinerTinhThanh,spinerQuanHuyen,spinnerLoaiKH,spinnerVTCH;
	Spinner spinnerKenhBH,spinnerKho,spinnerNKH,spinnertanso;
	Spinner spinnerpx,spinnerNVGN,spintuyenbanhang;
	
	/**
	 * Each *Current field holds the item chosen in its spinner, or null when the spinner is on
	 * index 0 or nothing is selected. The save handler and the background create step read these
	 * fields.
	 */
	TinhThanh TinhthanhCurrent;
	QuanHuyen QuanhuyenCurrent;
	KhachHang HangCuahangCurrent;
	String kho_fk;
	KenhBH KenhCurrent;
	KHO KhoCurrent;
	PhuongXa PhuongXaCurrent;
	String nvgn = "";
	String vtch = "";
	String trangthai = "";
	/**
	 * Lookup lists replaced by action 1 on the background thread and turned into spinner adapters
	 * by LoadDataCallback("1"). Each starts empty so its size is defined before loading.
	 */
	protected List<KenhBH> Kenhbhlist = new ArrayList<KenhBH>();
	protected List<KHO> Kholist = new ArrayList<KHO>();
	CheckBox chkHoatdong;
	/**
	 * Replaced by action 2 whenever a real province is chosen, then bound to the district spinner.
	 */
	List<QuanHuyen> quanhuyenList = new ArrayList<QuanHuyen>();
	/**
	 * Replaced by action 3 whenever a real district is chosen, then bound to the ward spinner.
	 */
	List<PhuongXa> phuongxaList = new ArrayList<PhuongXa>();
	List<KhachHang> loaiCuahangLst = new ArrayList<KhachHang>();
	String  nguoidd = "";
	List<KhachHang> hangCuahangLst = new ArrayList<KhachHang>();
	List<KhachHang> ThanhthiList = new ArrayList<KhachHang>();
	protected List<NVGN> nvgnLst = new ArrayList<NVGN>();
	List<Tuyenbanhang> ListTBH;
	protected List<KhachHang> nhomKHList = new ArrayList<KhachHang>();
	KhachHang LoaicuahangCurrent;
	KhachHang TTNTCurrent;
	KhachHang nhomKHCurrent;
	String nhomkh = "";
	NVGN nvgnCurrent;
	List<TinhThanh> tinhthanhLst = new ArrayList<TinhThanh>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.taomoikhachhang);
		try
		{
			// A missing extras bundle or info entry either throws here or leaves info null. Both
			// cases reach the null check below, because the exception is only logged.
			Bundle b = getIntent().getExtras();

			info = (MainInfo) b.getSerializable("info");
			// Copied before any background task starts, so createKhachHang sees the mode given by
			// the caller.
			runOnline = info.runOnline;
		}
		catch (Exception e)
		{
			Log.d("DonHangListActivity", "Exception Message = " + e.getMessage());
		}
		// finish() does not return from onCreate, so it returns here when info is null.
		if (this.info == null)
		{
			MainActivity.message = "X\u1ea3y ra l\u1ed7i \u1ee9ng d\u1ee5ng (info = null)!";
			finish();
			return;
		}
		chkHoatdong = (CheckBox) findViewById(R.id.chkXoa);
		this.txtTen = (EditText) findViewById(R.id.txtTenkhachhang);
		this.txtDienthoai = (EditText) findViewById(R.id.txtDtkhachhang);
		this.txtDiachi = (EditText) findViewById(R.id.txtDckhachhang);
		this.spinnerTbh = (Spinner) findViewById(R.id.spinnerTbh);
		this.tbh = (Spinner) findViewById(R.id.cbotuyenbanhang);
		// The route list comes from MainActivity's shared static field, not from the intent.
		ListTBH = MainActivity.tbhList;
		this.spinerTinhThanh = (Spinner)findViewById(R.id.spinerTinhThanh);
		this.spinerQuanHuyen = (Spinner)findViewById(R.id.spinerQuanHuyen);
		this.spinnerLoaiKH = (Spinner)findViewById(R.id.spinnerLoaiKH);
		this.spinnerVTCH = (Spinner)findViewById(R.id.spinnerVTCH);		
		this.spinnerNVGN = (Spinner)findViewById(R.id.spinnerNVGN);
		this.spinerXa = (Spinner)findViewById(R.id.spinerXa);
		this.spinnerKenhBH = (Spinner)findViewById(R.id.spinnerKenhBH);
		this.spinnerKho = (Spinner)findViewById(R.id.spinnerKho);
		
			
		// The route names are copied in list order, so spinner position i names ListTBH.get(i).
		// For example, choosing position 1 later sends ListTBH.get(1).getId().
		tuyenbhList = new String[ListTBH.size()];
		posTbh = 0;
		for (int i = 0; i < ListTBH.size(); i++)
		{
			tuyenbhList[i] = ListTBH.get(i).getTen();
			
		}
		
		CustomSpinnerAdapter adaptertbh = new CustomSpinnerAdapter(TaoMoiKhActivity.this,tuyenbhList);
		this.tbh.setAdapter(adaptertbh);
		// Preselects the route already chosen in MainActivity through its static tbhPos.
		this.tbh.setSelection(MainActivity.tbhPos);
		
		this.tbh.setOnItemSelectedListener(new OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> adapterView, View view, int posTbh, long id)
			{
				// The parameter shadows the field, so the qualified name is needed to store the
				// new position.
				TaoMoiKhActivity.this.posTbh = posTbh;
			}

			public void onNothingSelected(AdapterView<?> adapterView)
			{
				// Inside this anonymous class no parameter named posTbh exists, so the outer field
				// falls back to MainActivity's route position.
				posTbh = MainActivity.tbhPos;
			}
		});

		this.tsvt = (Spinner) findViewById(R.id.cbotanso);
		// Fixed frequency choices. The string at posTs is sent as-is when the customer is created.
		tansovtList = new String[] { "F2-1", "F2-2", "F4", "F8" };
		this.posTs = 2;
		CustomSpinnerAdapter adapterts = new CustomSpinnerAdapter(TaoMoiKhActivity.this,tansovtList);
		this.tsvt.setAdapter(adapterts);
		this.tsvt.setSelection(this.posTs);
		this.tsvt.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> adapterView, View view, int posTs, long id)
			{
				TaoMoiKhActivity.this.posTs = posTs;
			}

			public void onNothingSelected(AdapterView<?> adapterView)
			{
				// Resets the outer field to the default index 2.
				posTs = 2;
			}
		});
		this.btnCapNhatKh = (Button) findViewById(R.id.btnLuukh);
		this.btnCapNhatKh.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Checks run in this order: route, name, address, province, district, customer
				// type, channel, warehouse. The first failure shows a notice and stops, so later
				// fields are not checked. Name and address count as empty when they are blank
				// after trimming.
				if (TaoMoiKhActivity.this.posTbh < 0)
				{
					Model.ThongBao(TaoMoiKhActivity.this, "Th\u00f4ng b\u00e1o",
							"Vui l\u00f2ng ch\u1ecdn tuy\u1ebfn b\u00e1n h\u00e0ng");
					return;
				}
				else if (TaoMoiKhActivity.this.txtTen.getText().toString().trim().length() <= 0)
				{
					Model.ThongBao(TaoMoiKhActivity.this, "Th\u00f4ng b\u00e1o",
							"Vui l\u00f2ng nh\u1eadp t\u00ean kh\u00e1ch h\u00e0ng");
					return;

				}
				else if (TaoMoiKhActivity.this.txtDiachi.getText().toString().trim().length() <= 0)
				{
					Model.ThongBao(TaoMoiKhActivity.this, "Th\u00f4ng b\u00e1o",
							"Vui l\u00f2ng nh\u1eadp \u0111\u1ecba ch\u1ec9 kh\u00e1ch h\u00e0ng");
					return;

				}
				else if (TinhthanhCurrent == null)
				{
					Model.ThongBao(TaoMoiKhActivity.this, "Th\u00f4ng b\u00e1o",
							"Vui l\u00f2ng ch\u1ecdn t\u1ec9nh th\u00e0nh ");
					return;

				}
				
				else if (QuanhuyenCurrent == null)
				{
					Model.ThongBao(TaoMoiKhActivity.this, "Th\u00f4ng b\u00e1o",
							"Vui l\u00f2ng ch\u1ecdn qu\u1eadn huy\u1ec7n ");
					return;

				}
				
				else if (LoaicuahangCurrent == null)
				{
					Model.ThongBao(TaoMoiKhActivity.this, "Th\u00f4ng b\u00e1o", "Vui l\u00f2ng ch\u1ecdn lo\u1ea1i kh\u00e1ch h\u00e0ng "); 
					return;

				}
				else if (KenhCurrent == null)
				{
					Model.ThongBao(TaoMoiKhActivity.this, "Th\u00f4ng b\u00e1o", "Vui l\u00f2ng ch\u1ecdn k\u00eanh kh\u00e1ch h\u00e0ng "); 
					return;

				}
				else if (KhoCurrent == null)
				{
					Model.ThongBao(TaoMoiKhActivity.this, "Th\u00f4ng b\u00e1o", "Vui l\u00f2ng ch\u1ecdn kho kh\u00e1ch h\u00e0ng "); 
					return;

				}
				
				// The shop rank is optional. When none is chosen it is sent as an empty string.
				if (HangCuahangCurrent != null)
					vtch = HangCuahangCurrent.HangCuahangId;
				else
					vtch = "";
				
				// The delivery staff choice is also optional and falls back to an empty string,
				// sending its PK_SEQ when set.
				if (nvgnCurrent != null)
					nvgn = nvgnCurrent.PK_SEQ;
				else
					nvgn = "";
				
				// The checkbox maps to a status string, "1" when checked and "0" otherwise.
				if(chkHoatdong.isChecked())
					trangthai = "1";				
				else
					trangthai = "0";
				
				// Runs only after every required selection is non-null, because action 0
				// dereferences them without checks.
				new AscTaskKiemTra(0).execute();
			}
		});

		this.btnThoat = (Button) findViewById(R.id.btnTaomoikhExit);
		this.btnThoat.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				finish();
			}
		});
		// Started last, so all views exist before LoadDataCallback("1") binds adapters to them.
		new AscTaskKiemTra(1).execute();
	}
	
	/**
	 * One task type serves every background step, chosen by action. doInBackground runs off the UI
	 * thread and only fills fields. onPostExecute runs on the UI thread, closes the dialog and
	 * applies the result that matches the same action.
	 */
	private class AscTaskKiemTra extends AsyncTask<Void, Void, Void>
	{
		int action;
		
		public AscTaskKiemTra(int action)
		{
			super();
			this.action = action;
		}

		protected Void doInBackground(Void... params)
		{
			switch (action)
			{
				case 0:
					// Reads the text fields and the current selections at run time. The route id
					// comes from ListTBH at posTbh, and the frequency from tansovtList at posTs.
					// The result lands in thongbao through createKhachHang.
					TaoMoiKhachHang(txtTen.getText().toString(), txtDienthoai.getText().toString(), txtDiachi.getText().toString(),
					ListTBH.get(posTbh).getId(),tansovtList[posTs],trangthai,TinhthanhCurrent.TinhthanhId,QuanhuyenCurrent.QuanhuyenId,LoaicuahangCurrent.LoaiCuahangId,vtch,KhoCurrent.PK_SEQ,KenhCurrent.PK_SEQ,nvgn);
					break;
				case 1:
					KhachHang d = new KhachHang();
					// d is filled from info. Each lookup list is then copied from it into this
					// activity's fields for LoadDataCallback to read.
					d.getNewInfo(info);
					tinhthanhLst = d.getTinhthanhLst();
					loaiCuahangLst = d.getLoaicuahangLst();
					hangCuahangLst = d.getHangcuahangLst();
					nvgnLst = d.getNvgnLst();
					ThanhthiList = d.getThanhThiList();
					Kenhbhlist = d.getKenhBHList();
					Kholist = d.getKhoList();
					break;
				case 2:
					// Uses the province chosen just before this task started. The district list is
					// replaced wholesale.
					quanhuyenList = QuanHuyen.getQuanHuyenList(info,TinhthanhCurrent.TinhthanhId);
					break;
				case 3:
					// Uses the district chosen just before this task started. The ward list is
					// replaced wholesale.
					phuongxaList = PhuongXa.getPXList(info,QuanhuyenCurrent.QuanhuyenId);
					break;
	
				default:
					break;
			}			
			
			
			return null;
		}

		protected void onPreExecute()
		{
			super.onPreExecute();
			// Every action, including the small district and ward loads, shows this dialog until
			// onPostExecute closes it.
			Model.showDialog(TaoMoiKhActivity.this, "X\u1eed l\u00fd...",
					"K\u1ebft n\u1ed1i \u0111\u1ebfn server, vui l\u00f2ng \u0111\u1ee3i...", false);
		}

		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			Model.closeDialog();
			switch (action)
			{
				case 0:
					// Success is recognised only by an exact match of the trimmed thongbao against
					// this fixed message. Any other text, including the offline notice, falls to
					// the alert dialog below.
					if (thongbao != null
							&& thongbao.trim().equals(
									"T\u1ea1o m\u1edbi kh\u00e1ch h\u00e0ng th\u00e0nh c\u00f4ng!"))
					{
						Model.ThongBao(TaoMoiKhActivity.this, "Th\u00f4ng B\u00e1o",
								"T\u1ea1o m\u1edbi kh\u00e1ch h\u00e0ng th\u00e0nh c\u00f4ng!");
						// These static fields pass the result back to MainActivity, which is told
						// to reload its customer list.
						MainActivity.needToReloadKhachHang = true;
						// For example, name "A", address "B" and an empty phone give " A - B --
						// -- " followed by thongbao. An empty phone is replaced by a single space.
						MainActivity.khNew = " "
								+ txtTen.getText().toString() + " - "
								+ txtDiachi.getText().toString() + " -- "
								+ (!txtDienthoai.getText().toString().equals("") ? txtDienthoai.getText().toString(): " ") 
								+ " -- " + thongbao	;
						MainActivity.khId = thongbao;						
						// Records the id of the route the customer was created on, taken from the
						// same posTbh used in the request.
						MainActivity.tbhId = ListTBH.get(posTbh).getId();
						finish();						
					}
					else
					{
						// Shows whatever text thongbao holds, such as the offline notice or any
						// other reply from the creation call.
						new AlertDialog.Builder(TaoMoiKhActivity.this)
								.setIcon(0).setTitle("Th\u00f4ng b\u00e1o").
								setPositiveButton("Ok", null)
								.setMessage(thongbao).create().show();
					}
					break;
				case 1:
					LoadDataCallback("1");
					break;
				case 2:
					LoadDataCallback("2");
					break;
				case 3:
					LoadDataCallback("3");
					break;
	
				default:
					break;
			}
			
		}
	}
	
	/**
	 * Written on the background thread by createKhachHang and read in onPostExecute for action 0.
	 */
	String thongbao;
	public void TaoMoiKhachHang(String ten, String dienthoai,
			String diachi, String tbhId, String tansovt,String trangthai,
			String tinhthanhId,String quanhuyenId,String loaiCuahangId,
			String vtch,String khoId,String kenhId,String nvgn) 
	{		
		// Adds the sales rep id from info to the form values and passes everything on in
		// createKhachHang's parameter order.
		createKhachHang(ten, dienthoai, diachi,
				info.ddkdId, tbhId, tansovt, trangthai,tinhthanhId,
				quanhuyenId,loaiCuahangId, vtch,khoId,kenhId,nvgn);
	}

	private void createKhachHang(String ten, String dienthoai,
			String diachi, String ddkdId,String tbhId, String tansovt,String trangthai,
			String tinhthanhId,String quanhuyenId,String loaiCuahangId, String vtch,String khoId,String kenhId,String nvgn)
	{
		KhachHang kh = new KhachHang();
		if (runOnline)
		{
			// The customer is created only when running online. Otherwise thongbao holds a notice
			// that the post-execute branch shows.
			thongbao = kh.TaoMoi(info, ten, dienthoai, diachi, info.ddkdId, tbhId, tansovt,
					trangthai,tinhthanhId,quanhuyenId,loaiCuahangId,vtch,khoId,kenhId,nvgn);
		} 
		else
		{
			// No request is made in offline mode, so the post-execute step always takes its
			// failure branch here.
			thongbao = "Ch\u1ee9c n\u0103ng n\u00e0y ch\u1ec9 ch\u1ea1y \u1edf ch\u1ebf \u0111\u1ed9 online!";
		}
	}

	/**
	 * Adapter for the route and frequency spinners, backed directly by the given string array. The
	 * position is used as the item id.
	 */
	public class CustomSpinnerAdapter extends BaseAdapter implements
	SpinnerAdapter {
		
		private final Context activity;
		private String[] asr;

		public CustomSpinnerAdapter(Context context, String[] objects) {
        	asr = objects;
            activity = context;
		}
		@Override
		public int getCount() {
			return asr.length;
		}

		@Override
		public Object getItem(int i) {
			return asr[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			// A new TextView is built on every call and cnvtView is ignored. Dropdown rows use
			// 18-size text with vertical centering.
			TextView txv = new TextView(TaoMoiKhActivity.this);
			txv.setPadding(16, 16, 16, 16);
			txv.setTextSize(18);
			txv.setGravity(Gravity.CENTER_VERTICAL);
			txv.setText(asr[position]);
			txv.setTextColor(Color.parseColor("#000000"));
			return txv;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup)
		{
			// The closed spinner shows the chosen text centred at size 16, with the down-arrow
			// drawable on its right.
			TextView txt = new TextView(TaoMoiKhActivity.this);
			txt.setGravity(Gravity.CENTER);
			txt.setPadding(16, 16, 16, 16);
			txt.setTextSize(16);
			txt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_down, 0);
			txt.setText(asr[i]);
			txt.setTextColor(Color.parseColor("#000000"));
			return txt;
		}
    }
	Spinner spinerXa;
	/**
	 * para selects which lists to bind. "1" binds the province, customer type, shop rank, channel,
	 * warehouse and delivery staff spinners. "2" binds the district spinner, and "3" binds the
	 * ward spinner. Each block copies names in list order, so spinner position i maps back to the
	 * list item at index i.
	 */
	private void LoadDataCallback(String para)
	{
		if (para.equals("1"))
		{			
			String[] arrTinhthanh = new String[this.tinhthanhLst.size()];
	                                           	for (int i = 0; i < this.tinhthanhLst.size(); i++) {
	                                           		arrTinhthanh[i] = tinhthanhLst.get(i).TenTinhthanh;
	                                           	}
	                                           	Log.d("getTinhthanhList", "count = "
	                                           			+ arrTinhthanh.length);
	                                           	Model.CustomSpinnerAdapter adapter = new Model.CustomSpinnerAdapter(
	                                           			TaoMoiKhActivity.this, arrTinhthanh);
	                                           	this.spinerTinhThanh.setAdapter(adapter);
	                                           	this.spinerTinhThanh
	                                           			.setOnItemSelectedListener(new OnItemSelectedListener() {

	                                           				@Override
	                                           				public void onItemSelected(
	                                           						AdapterView<?> arg0,
	                                           						View arg1, int position,
	                                           						long arg3) {
	                                           					// Index 0 counts as no choice. Only a real province
	                                           					// sets TinhthanhCurrent and starts loading its
	                                           					// districts.
	                                           					if (position == 0)
	                                           					{
	                                           						TinhthanhCurrent = null;
	                                           					}
	                                           					else {
	                                           						TinhthanhCurrent = tinhthanhLst.get(position);
	                                           						getQuanhuyenByTinhthanh();
	                                           					}
	                                           				}

	                                           				@Override
	                                           				public void onNothingSelected(
	                                           						AdapterView<?> arg0) {
	                                           					TinhthanhCurrent = null;
	                                           				}
	                                           			});
	                                           	
	                                           	String[] arrLoaiCuahang = new String[this.loaiCuahangLst.size()];
	                                               	for (int i = 0; i < this.loaiCuahangLst.size(); i++) {
	                                               		arrLoaiCuahang[i] = loaiCuahangLst.get(i).TenloaiCuahang;
	                                               	}         	                                           
	                                    	Model.CustomSpinnerAdapter adapter6 = new Model.CustomSpinnerAdapter(
	                                    			TaoMoiKhActivity.this, arrLoaiCuahang);
	                                    	this.spinnerLoaiKH.setAdapter(adapter6);
	                                    	this.spinnerLoaiKH
	                                    			.setOnItemSelectedListener(new OnItemSelectedListener() {
	
	                                    				@Override
	                                    				public void onItemSelected(
	                                    						AdapterView<?> arg0,
	                                    						View arg1, int position,
	                                    						long arg3) {
	                                    					// Position 0 leaves the customer type unset, which
	                                    					// later makes the save handler stop with a notice.
	                                    					if (position == 0)
	                                    					{
	                                    						LoaicuahangCurrent = null;
	                                    					}
	                                    					else 
	                                    					LoaicuahangCurrent = loaiCuahangLst.get(position);
	                                    				}
	
	                                    				@Override
	                                    				public void onNothingSelected(
	                                    						AdapterView<?> arg0) {
	                                    					LoaicuahangCurrent = null;
	                                    				}
	                                    			});
	                                    	
	                                    	
	                                    	
	                                    	String[] arrHangCuahang = new String[this.hangCuahangLst.size()];
                                            	for (int i = 0; i < this.hangCuahangLst.size(); i++) {
                                            		arrHangCuahang[i] = hangCuahangLst.get(i).TenHangCuahang;
                                            	}         	                                           
                                 	Model.CustomSpinnerAdapter adapter7 = new Model.CustomSpinnerAdapter(
                                 			TaoMoiKhActivity.this, arrHangCuahang);
                                 	this.spinnerVTCH.setAdapter(adapter7);
                                 	this.spinnerVTCH
                                 			.setOnItemSelectedListener(new OnItemSelectedListener() {

                                 				@Override
                                 				public void onItemSelected(
                                 						AdapterView<?> arg0,
                                 						View arg1, int position,
                                 						long arg3) {
                                 					// Position 0 leaves the shop rank null, so it is
                                 					// sent as an empty string.
                                 					if (position == 0)
                                 					{
                                 						HangCuahangCurrent = null;
                                 					}
                                 					else 
                                 					HangCuahangCurrent = hangCuahangLst.get(position);
                                 				}

                                 				@Override
                                 				public void onNothingSelected(
                                 						AdapterView<?> arg0) {
                                 					HangCuahangCurrent = null;
                                 				}
                                 			});
                                 	
                                 	String[] arrKenhbh = new String[Kenhbhlist.size()];
                                    for (int i = 0; i < Kenhbhlist.size(); i++)
                                    {
                                    	arrKenhbh[i] = Kenhbhlist.get(i).TEN;
                                    }

                                    Model.CustomSpinnerAdapter adapterKenhBH = new Model.CustomSpinnerAdapter(
                                    		TaoMoiKhActivity.this, arrKenhbh);
                                    this.spinnerKenhBH.setAdapter(adapterKenhBH);
                                    this.spinnerKenhBH
                                    		.setOnItemSelectedListener(new OnItemSelectedListener() {

                                    			@Override
                                    			public void onItemSelected(AdapterView<?> arg0, View arg1,
                                    					int position, long arg3) {
                                    				// A channel is required, so position 0 makes the
                                    				// save handler stop at the channel check.
                                    				if (position == 0)
                                    				{
                                    					KenhCurrent = null;
                                    				}
                                    				else
                                    				{
                                    					KenhCurrent = Kenhbhlist.get(position);
                                    				}
                                    			}

                                    			@Override
                                    			public void onNothingSelected(AdapterView<?> arg0) {
                                    				KenhCurrent = null;
                                    			}
                                    		});
                                    
                                    String[] arrKho = new String[Kholist.size()];
                                    for (int i = 0; i < Kholist.size(); i++)
                                    {
                                    	arrKho[i] = Kholist.get(i).TEN;
                                    }

                                    Model.CustomSpinnerAdapter adapterKho = new Model.CustomSpinnerAdapter(
                                    		TaoMoiKhActivity.this, arrKho);
                                    this.spinnerKho.setAdapter(adapterKho);
                                    this.spinnerKho
                                    		.setOnItemSelectedListener(new OnItemSelectedListener() {

                                    			@Override
                                    			public void onItemSelected(AdapterView<?> arg0, View arg1,
                                    					int position, long arg3) {
                                    				// A warehouse is required and is checked last among
                                    				// the required fields.
                                    				if (position == 0)
                                    				{
                                    					KhoCurrent = null;
                                    				}
                                    				else
                                    				{
                                    					KhoCurrent = Kholist.get(position);
                                    				}
                                    			}

                                    			// Unlike the other spinners, this one leaves
                                    			// KhoCurrent unchanged when nothing is selected.
                                    			@Override
                                    			public void onNothingSelected(AdapterView<?> arg0) {
                                    			}
                                    		});
                                 	
                                 	String[] arrnvgn = new String[nvgnLst.size()];
                                    for (int i = 0; i < nvgnLst.size(); i++)
                                    {
                                    	arrnvgn[i] = nvgnLst.get(i).TEN;
                                    }

                                    Model.CustomSpinnerAdapter adapterNVGN= new Model.CustomSpinnerAdapter(
                                    		TaoMoiKhActivity.this, arrnvgn);
                                    this.spinnerNVGN.setAdapter(adapterNVGN);
                                    this.spinnerNVGN
                                    		.setOnItemSelectedListener(new OnItemSelectedListener() {

                                    			@Override
                                    			public void onItemSelected(AdapterView<?> arg0, View arg1,
                                    					int position, long arg3) {
                                    				// Position 0 means no delivery staff, so nvgn is
                                    				// sent as an empty string.
                                    				if (position == 0)
                                    				{
                                    					nvgnCurrent = null;
                                    				}
                                    				else
                                    				{
                                    					nvgnCurrent = nvgnLst.get(position);
                                    				}
                                    			}

                                    			@Override
                                    			public void onNothingSelected(AdapterView<?> arg0) {
                                    				nvgnCurrent = null;
                                    			}
                                    		});
                
		}
		else if (para.equals("2"))
		{
			String[] arrQuanhuyen = new String[this.quanhuyenList.size()];
                    	for (int i = 0; i < this.quanhuyenList.size(); i++) {
                    		arrQuanhuyen[i] = quanhuyenList.get(i).TenQuanhuyen;
                    	}                                                   	                                           
				Model.CustomSpinnerAdapter adapter2 = new Model.CustomSpinnerAdapter(
						TaoMoiKhActivity.this, arrQuanhuyen);
						// Setting a new adapter replaces the previous district list shown for the
						// last province.
						this.spinerQuanHuyen.setAdapter(adapter2);
				this.spinerQuanHuyen
						.setOnItemSelectedListener(new OnItemSelectedListener() {

							@Override
							public void onItemSelected(
									AdapterView<?> arg0,
									View arg1, int position,
									long arg3) {
								// Position 0 clears the district, which the save handler then
								// reports as missing.
								if (position == 0)
								{
									QuanhuyenCurrent = null;
								}
								else {
									QuanhuyenCurrent = quanhuyenList.get(position);
									// A real district loads its wards (action 3).
									getQuanhuyenByPhuongXa();
								}
							}

							@Override
							public void onNothingSelected(
									AdapterView<?> arg0) {
								QuanhuyenCurrent = null;
							}
						});
			}
			else if (para.equals("3"))
			{
				String[] arrPhuongxa = new String[this.phuongxaList.size()];
	                    	for (int i = 0; i < this.phuongxaList.size(); i++) {
	                    		arrPhuongxa[i] = phuongxaList.get(i).TenPhuongXa;
	                    	}                                                   	                                           
					Model.CustomSpinnerAdapter adapter5 = new Model.CustomSpinnerAdapter(
							TaoMoiKhActivity.this, arrPhuongxa);
							// The ward spinner is rebuilt each time a district finishes loading
							// its wards.
							this.spinerXa.setAdapter(adapter5);
					this.spinerXa
							.setOnItemSelectedListener(new OnItemSelectedListener() {
	
								@Override
								public void onItemSelected(
										AdapterView<?> arg0,
										View arg1, int position,
										long arg3) {
									// PhuongXaCurrent is set here, but the creation request built
									// in action 0 does not include it.
									if (position == 0)
									{
										PhuongXaCurrent = null;
									}
									else 
									PhuongXaCurrent = phuongxaList.get(position);
								}
	
								@Override
								public void onNothingSelected(
										AdapterView<?> arg0) {
									PhuongXaCurrent = null;
								}
							});
					
			}
	}
	
	/**
	 * Starts action 3, whose result is bound by LoadDataCallback("3").
	 */
	private void getQuanhuyenByPhuongXa()
    {
    	new AscTaskKiemTra(3).execute();
    }
	/**
	 * Starts action 2, whose result is bound by LoadDataCallback("2").
	 */
	private void getQuanhuyenByTinhthanh()
    {
    	new AscTaskKiemTra(2).execute();
    }
	
}
