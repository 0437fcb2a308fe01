package geso.activity;

import android.app.Activity;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import geso.Adapter.CustomListAdapterKHSN;
import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.DaiDienKinhDoanh;
import geso.model.KHSN;
import geso.model.KhachHang;
import geso.model.Model;
import geso.model.Tuyenbanhang;
import geso.util.ConnectUtils;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MainActivity extends Activity {

	public static MainInfo info;
	public boolean isReset = false;
	Location location = null;
	Menu myMenu = null;

	public static List<Tuyenbanhang> tbhList = new ArrayList<Tuyenbanhang>();
	public static String tbhId = "";
	public static String message = "";
	public static boolean needToReloadKhachHang = false;
	DDKDLocation_AsyncTask oValue = null;
	public static boolean dangXuLy = false;
	public static CountDownTimer checkOnlineTimer;
	public static CountDownTimer checkToaDoTimer;
	public static CountDownTimer dongBoXuongTimer;
	public List<KhachHang> khListSN = new ArrayList<>();

	public ConnectUtils connectUtils;

	ArrayList<KHSN> khsns = new ArrayList<>();
	ArrayList<KHSN> khsns2 = new ArrayList<>();
	ArrayList<KHSN> khsns3 = new ArrayList<>();
	ArrayList<KHSN> khsns4 = new ArrayList<>();

	/**
	 * gui toa do DDKD len server
	 */
	private class DDKDLocation_AsyncTask extends AsyncTask<String, Void, Void> {
		int action = 0;
		String rs = "";

		public DDKDLocation_AsyncTask(int action) {
			this.action = action;
		}

		@Override
		protected Void doInBackground(String... params) {
			rs = DaiDienKinhDoanh.guiToaDoDDKD(MainActivity.info);
			Log.d("MainActivity", "LongOperation...action = " + rs);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

		@Override
		protected void onPreExecute() {
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		MainActivity.dangXuLy = false;
		this.updateMainTitle();
		this.KiemTraOnlineOffline(0);
		// A pending message is shown once and then cleared, so it does not reappear on the next
		// onStart.
		if (MainActivity.message != null && MainActivity.message.length() > 0) {
			Model.ThongBao(this, "Thông Báo", MainActivity.message);
			MainActivity.message = "";
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared after the reload starts, so one request triggers one reload.
		if (MainActivity.needToReloadKhachHang) {
			this.TaiThongTinKhachHang();
			MainActivity.needToReloadKhachHang = false;
		}

		MainActivity.dangXuLy = false;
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
		// These timers are static and their callbacks refer to this activity, so they are
		// cancelled here to stop them running after it is gone.
		if (MainActivity.checkOnlineTimer != null)
			MainActivity.checkOnlineTimer.cancel();
		if (MainActivity.checkToaDoTimer != null)
			MainActivity.checkToaDoTimer.cancel();
		if (MainActivity.dongBoXuongTimer != null)
			MainActivity.dongBoXuongTimer.cancel();

		Log.d("MainActivity", "onDestroy");

	}

	/**
	 * Khởi tạo file conf
	 */
	private void initConf() {
		// The file holds ";"-separated values, and only the first two are used, in the order
		// Sudungkho then htspdh. A missing file, or fewer than two entries, lands in the catch and
		// sets both to "0".
		try {
			connectUtils = new ConnectUtils();
			FileInputStream fin = openFileInput("conf.inf");
			InputStreamReader r = new InputStreamReader(fin);
			char[] inputBuffer = new char[100];
			String data = "";
			int charRead;
			// Reads in 100-char chunks until read() returns -1, appending each chunk, so files of
			// any length are taken whole.
			while ((charRead = r.read(inputBuffer)) > 0) {
				String readstring = String.copyValueOf(inputBuffer, 0, charRead);
				data += readstring;
			}

			// An empty file leaves info's existing values untouched rather than resetting them to
			// "0".
			if (data.length() > 0) {
				String[] entries = data.split(";");
				info.Sudungkho = entries[0];
				info.htspdh = entries[1];
			}
		} catch (Exception ex) {
			info.Sudungkho = "0";
			info.htspdh = "0";
		}
	}

	/**
	 * tao thu muc PDF
	 */
	private void InitFolderPDF() {
		File sdDir = new File(Model.getCatalogPath());
		if (!sdDir.exists()) {
			sdDir.mkdir();
			boolean b = sdDir.mkdirs();
			if (!b) {
				Log.d("App", "failed to create directory");
			}
		}
	}

	public void capNhatToaDoServer() {
		// The interval equals the total time, so onTick does no work. Restarting in onFinish turns
		// this one-shot timer into a repeating send every 5 minutes (300000 ms).
		MainActivity.checkToaDoTimer = new CountDownTimer(5 * 60 * 1000,
				5 * 60 * 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				LoginActivity.BatCheckGPS(MainActivity.this);
				if (LoginActivity.locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)
						&& LoginActivity.ddkdLocation != null) {
					Location location = null;
					try {
						if (LoginActivity.ddkdLocation != null)
							location = LoginActivity.ddkdLocation;

						if (location != null) {
							MainActivity.info.ddkdLat = location
									.getLatitude() + "";
							MainActivity.info.ddkdLon = location
									.getLongitude() + "";

							MainActivity.this.oValue = new DDKDLocation_AsyncTask(
									0);
							MainActivity.this.oValue.execute();
						}
					} catch (Exception ex) {

					}
				} else {
					// With GPS off or no fix, "-1" is sent for both coordinates instead of a
					// position.
					MainActivity.info.ddkdLat = "-1";
					MainActivity.info.ddkdLon = "-1";

					MainActivity.this.oValue = new DDKDLocation_AsyncTask(0);
					MainActivity.this.oValue.execute();
				}
				// The restart runs on every branch, including after a swallowed exception, so the
				// periodic send keeps going until onDestroy cancels it.
				MainActivity.checkToaDoTimer.start();
			}
		}.start();
	}

	/**
	 * load danh sach kh sinh nhat qua tuyen da chon
	 * 
	 * @param data
	 */
	private void TaiKHSN(String data) {
		// Marks work as in progress before the dialog and thread start; onStart and onResume clear
		// the flag again.
		MainActivity.dangXuLy = true;
		Model.showDialog(this, "Xử lý...",
				"Đang tải thông tin khách hàng sinh nhật, vui lòng đợi...",
				true);

		// The worker thread prepares its own Looper so that code which needs one on this thread,
		// such as creating a Handler, can run there. Looper.loop() then keeps the thread alive
		// after the result message is sent.
		new Thread() {
			public void run() {
				Looper.prepare();
				loadKHSN();
				uiCallbackKHSN.sendEmptyMessage(0);
				Looper.loop();
			}
		}.start();

	}

	private void loadKHSN() {
		khListSN.clear();
		if (MainActivity.info.runOnline) {
			TaiThongTinHKSinhNhat();
		}
	}

	@SuppressWarnings("unchecked")
	public static List<KhachHang> getKhListSN(MainInfo mainInfo,
			String tbhTuyen, List<KhachHang> khListSn) {
		// The caller's list is cleared and refilled in place, and the same instance is returned.
		if (khListSn != null)
			khListSn.clear();

		String[] param, mValue;
		// Any missing property aborts the loop inside this try. Customers parsed before it stay in
		// the returned list.
		try {
			param = new String[] { "ddkdId", "tbhId", "nppId", "isSinhNhat" };
			// The route id is sent empty and isSinhNhat is "1", so the birthday list is requested
			// for the whole ddkdId/nppId rather than for tbhTuyen.
			mValue = new String[] { mainInfo.ddkdId, "", mainInfo.nppId, "1" };
			Log.d("KhachHang", "getKhListSN: " + mainInfo.ddkdId + mainInfo.nppId +1);
			SoapObject result = (SoapObject) Model.getDataTableFromService(
					"getKhachHangListSN", mainInfo.url, param, mValue,
					"KhachHang", "getKhListSN", 0);
			if (result != null) {
				int count = result.getPropertyCount();
				Log.d("KhachHang", "getKhachHangList: count = " + count);
				for (int i = 0; i < count; i++) {
					KhachHang kh = new KhachHang();
					SoapObject d = (SoapObject) result.getProperty(i);

					kh.khId = d.getProperty("KHID").toString();
					kh.tenKh = d.getProperty("KHTEN").toString();

					kh.diaChi = d.getProperty("DIACHI").toString();

					kh.ngaysinh = d.getProperty("ngaysinh").toString();
					
					kh.ngay = d.getProperty("ngay").toString();
					

					kh.sodienthoai = "";

					// SODIENTHOAI is kept only when it is non-blank; otherwise it stays "".
					if (d.getProperty("SODIENTHOAI").toString().trim().length() > 0)

						kh.sodienthoai = d.getProperty("SODIENTHOAI")
								.toString();

					kh.daChupAnh = d.getProperty("DACHUPANH").toString() != null
							&& d.getProperty("DACHUPANH").toString()
									.equals("1");
					// An unparsable LAT or LON leaves the field at its existing value instead of
					// failing the row.
					try {
						kh.lat = Double.parseDouble(d.getProperty("LAT")
								.toString());
					} catch (Exception e) {
					}
					try {
						kh.lon = Double.parseDouble(d.getProperty("LON")
								.toString());
					} catch (Exception e) {
					}
					kh.xuatkhau = d.getProperty("XUATKHAU").toString();
					kh.tanso = d.getProperty("TANSO").toString();
					kh.tinhchietkhau = d.getProperty("TINHCHIETKHAU")
							.toString();

					kh.loaiNPP = d.getProperty("loaiNPP").toString();
					kh.loaiThanhToan = d.getProperty("THANHTOAN").toString();
					kh.davt = d.getProperty("DAVT").toString();

					kh.khongkyhopdong = d.getProperty("KHONGKYHOPDONG")
							.toString();

					khListSn.add(kh);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return khListSn;
	}

	private void TaiThongTinHKSinhNhat() {

		khListSN.clear();
		khListSN = getKhListSN(info, tbhId, khListSN);
		if (khListSN != null && khListSN.size() > 0) {
			// The four buckets are emptied only when a non-empty list arrives. An empty result
			// leaves the previous buckets in place.
			if (khsns.size() > 0) {
				khsns.clear();
			}
			if (khsns2.size() > 0) {
				khsns2.clear();
			}
			if (khsns3.size() > 0) {
				khsns3.clear();
			}
			if(khsns4.size() >0){
				khsns4.clear();
			}
			for (int i = 0; i < khListSN.size(); i++) {
				KhachHang khachHang = khListSN.get(i);
				KHSN khsn = new KHSN();
				khsn.setName(" " + khachHang.getTenKh() + " -- "
						+ khachHang.getMaKh());
				khsn.setDate(khachHang.ngay);
				khsn.setNgaysinh(khachHang.ngaysinh);
				try {
					// The birth month is read from characters 5–7 of ngaysinh, so it expects a
					// "yyyy-MM..." layout. For example, "1990-03-15" gives month 3.
					Log.d("MainActivity",
							"TaiThongTinHKSinhNhat: month() "
									+ Integer.valueOf(khsn.getNgaysinh()
											.substring(5, 7)));
					// Bucketing rules, tested in this order. A day of 1–10 with a birth month
					// equal to the current month goes to khsns. A day of 11–20 goes to khsns2
					// whatever the month. A day of 1–10 with next month's birth month goes to
					// khsns4. Everything else goes to khsns3.
					if (Integer.valueOf(khsn.getDate()) >= 1
							&& Integer.valueOf(khsn.getDate()) <= 10
							&& Integer.valueOf(khsn.getNgaysinh()
									.substring(5, 7)) == Model
									.getCurrentMonth()) {
						khsns.add(khsn);
					} else if (Integer.valueOf(khsn.getDate()) > 10
							&& Integer.valueOf(khsn.getDate()) <= 20) {
						khsns2.add(khsn);
					} else if(Integer.valueOf(khsn.getDate()) >= 1
							&& Integer.valueOf(khsn.getDate()) <= 10
							&& Integer.valueOf(khsn.getNgaysinh()
									.substring(5, 7)) == Model
									.getCurrentMonth()+1){
						khsns4.add(khsn);
					}else {
						khsns3.add(khsn);
					}
				} catch (Exception e) {
					Model.ThongBao(MainActivity.this, "Thông báo",
							"Lỗi định dạng ngày sinh, vui lòng thử lại!");
				}

			}

		}
	}

	Button btn_back2;
	TextView tvSolution1, tvSolution2, tvSolution3, tvSolution4;
	LinearLayout layout1, layout2, layout3, layout4;
	public CustomListAdapterKHSN adapterKHSN, adapterKHSN2, adapterKHSN3,adapterKHSN4;

	private void showDialogKHSN() {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = getLayoutInflater();
		View convertView = (View) inflater.inflate(
				R.layout.customdialogkhsn, null);
		// init view
		btn_back2 = (Button) convertView.findViewById(R.id.btn_back);
		tvSolution1 = (TextView) convertView.findViewById(R.id.tv_solution1);
		tvSolution2 = (TextView) convertView.findViewById(R.id.tv_solution2);
		tvSolution3 = (TextView) convertView.findViewById(R.id.tv_solution3);
		tvSolution4 = (TextView) convertView.findViewById(R.id.tv_solution4);

		layout1 = (LinearLayout) convertView.findViewById(R.id.layout1);
		layout2 = (LinearLayout) convertView.findViewById(R.id.layout2);
		layout3 = (LinearLayout) convertView.findViewById(R.id.layout3);
		layout4 = (LinearLayout) convertView.findViewById(R.id.layout4);
		ListView listViewKhsn1 = (ListView) convertView
				.findViewById(R.id.listviewkhsn);
		ListView listViewKhsn2 = (ListView) convertView
				.findViewById(R.id.listviewkhsn2);
		ListView listViewKhsn3 = (ListView) convertView
				.findViewById(R.id.listviewkhsn3);
		ListView listViewKhsn4 = (ListView) convertView
				.findViewById(R.id.listviewkhsn4);

		adapterKHSN = new CustomListAdapterKHSN(this, khsns);
		adapterKHSN2 = new CustomListAdapterKHSN(this, khsns2);
		adapterKHSN3 = new CustomListAdapterKHSN(this, khsns3);
		adapterKHSN4 = new CustomListAdapterKHSN(this, khsns4);
		listViewKhsn1.setAdapter(adapterKHSN);
		listViewKhsn2.setAdapter(adapterKHSN2);
		listViewKhsn3.setAdapter(adapterKHSN3);
		listViewKhsn4.setAdapter(adapterKHSN4);

		setListViewHeightBasedOnChildren(listViewKhsn1);
		setListViewHeightBasedOnChildren(listViewKhsn2);
		setListViewHeightBasedOnChildren(listViewKhsn3);
		setListViewHeightBasedOnChildren(listViewKhsn4);

		btn_back2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		listViewKhsn1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		dialog.setContentView(convertView);
		// The dialog can only be closed with the back button, because it is not cancelable.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Sizes the ListView to the full height of all its rows so it can sit inside a scrolling
	 * dialog without scrolling itself.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				View.MeasureSpec.UNSPECIFIED);
		View view = null;
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Passing the previous row as convertView reuses one view for measuring every row.
			view = listAdapter.getView(i, view, listView);
			if (i == 0)
				view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
						(ViewGroup.LayoutParams.WRAP_CONTENT)));
			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			// Each row adds a fixed 22 px on top of its measured height. Dividers are added once
			// per gap. For example, 3 rows of 40 px with a 2 px divider give 3 × 62 + 2 × 2 = 190.
			totalHeight += view.getMeasuredHeight() + 22;
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * load danh sach kh qua tuyen da chon
	 * 
	 * @param MessageIdText
	 */
	private void TaiThongTinKhachHang(String MessageIdText) {

		MainActivity.dangXuLy = true;
		// After a reset with routes already cached, the routes are redrawn from memory without
		// calling the service.
		if (this.isReset && MainActivity.tbhList != null
				&& MainActivity.tbhList.size() != 0) {
			MainActivity.dangXuLy = false;
			if (MainActivity.tbhList != null
					&& MainActivity.tbhList.size() > 0) {
				this.VeTBH();
				return;
			}
			Model.ThongBao(
					this,
					"Thông Báo",
					"Không thể tải thông tin tuyến bán hàng, vui lòng thoát ra đăng nhập lại để khôi phục tuyến");
			return;
		}
		this.TaiThongTinKhachHang();
	}

	private void TaiThongTinKhachHang() {

		MainActivity.dangXuLy = true;
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("ddkdId", MainActivity.info.ddkdId);
		params.put("nppId", MainActivity.info.nppId);

		MyAsyncTask tbhList = new MyAsyncTask(MainActivity.info, params,
				"getTuyenBanHangList", true, this);
		tbhList.setOnResultsListener(new GetResponse() {
			@Override
			public void getData(String data, boolean check) {
				try {
					Log.d("Response", "----------" + data);
					// When check is false, the response is ignored and tbhList keeps its previous
					// value.
					if (check) {
						MainActivity.tbhList = null;
						// The static list is replaced, so every reader of MainActivity.tbhList
						// sees the new routes.
						MainActivity.tbhList = Tuyenbanhang.getAll(data);
						Log.d("Tuyenbanhang",
								"getAll: tbhId = "
										+ MainActivity.tbhList
												.size());
						if (MainActivity.tbhList != null
								&& MainActivity.tbhList.size() > 0) {
							MainActivity.this.VeTBH();
						} else {
							Model.ThongBao(
									MainActivity.this,
									"Thông Báo",
									"Không thể tải thông tin tuyến bán hàng, vui lòng thoát ra đăng nhập lại để khôi phục tuyến");
						}
					}
				} catch (Exception ex) {
				}
			}
		});
		tbhList.execute();
	}

	/**
	 * create option menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		this.myMenu = menu;
		// Each menu item uses the same number for its group, id and order; handlers that read item
		// ids rely on these values.
		menu.add(Menu.FIRST, 2, 2, (String) "Xác định tọa độ").setIcon(
				R.drawable.friend);
		menu.add(Menu.FIRST, 3, 3, (String) "Lịch sử mua hàng").setIcon(
				R.drawable.info);
		menu.add(Menu.FIRST, 4, 4, (String) "Cấu hình hệ thống").setIcon(
				R.drawable.cauhinh);
		SubMenu taiSubMenu = menu.addSubMenu(Menu.FIRST, 5, 5,
				"Tùy chọn");
		taiSubMenu.setIcon(R.drawable.adminsupport);
		taiSubMenu.add(6, 6, 6, (String) "Thực đạt & chỉ tiêu");
		taiSubMenu.add(7, 7, 7, (String) "Doanh số theo tuyến");
		taiSubMenu.add(8, 8, 8, (String) "Cập nhật tuyến khách hàng");
		taiSubMenu.add(9, 9, 9, (String) "Đơn hàng nhập trong ngày");
		taiSubMenu.add(10, 10, 10, (String) "Tạo mới khách hàng");
		taiSubMenu.add(11, 11, 11, (String) "Audit");
		return true;
	}

}
