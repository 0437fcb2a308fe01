/*
 * Runs the main menu of a field-sales app. It loads the sales routes and customers of the chosen
 * distributor, lets the user pick a customer through an autocomplete box, and dispatches the
 * visit, locate, order, stock, photo, survey, notice, report and catalog actions. Most tiles set
 * the static busy flag dangXuLy and call KiemTraOnlineOffline with an action code; a worker thread
 * probes the connection and posts that code to KiemTraOnlineOfflineHandler, which runs the action
 * on the UI thread. Server work runs on plain threads or MyAsyncTask and reports back through
 * per-feature Handlers that read shared fields such as result, npp_result and message. Session
 * state lives in static fields (info, tbhList, khList, khId, tbhId) that other screens also read,
 * and two CountDownTimers resend the rep's position every 5 minutes and refresh the distance to
 * the current customer every 10 seconds.
 */
package geso.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import geso.Adapter.CustomListAdapterDialog;
import geso.Adapter.CustomListAdapterKHSN;
import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.Catalog;
import geso.model.DaiDienKinhDoanh;
import geso.model.DontrahangList;
import geso.model.FilterWithSpaceAdapter;
import geso.model.KHSN;
import geso.model.KhachHang;
import geso.model.KhaoSat;
import geso.model.KhaoSatCauHoi;
import geso.model.Model;
import geso.model.ThongBao;
import geso.model.Tuyenbanhang;
import geso.pdaopv.QuestionListActivity;
import geso.pdaopv.QuestionListFragment;
import geso.util.ConnectUtils;
import java.util.ArrayList;
import java.util.List;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.os.Bundle;
import geso.info.KhachHangList;
import geso.info.TuyenBanHangList;
import org.json.JSONArray;
import org.json.JSONException;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;
import java.util.LinkedHashMap;
import java.util.Map;
import android.view.View.OnClickListener;
import geso.my_service.BackgroundService;
import android.app.Dialog;
import android.location.LocationManager;
import android.view.SubMenu;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import org.ksoap2.serialization.SoapObject;
import android.graphics.Color;
import geso.model.DonHang;
import android.provider.Settings;
import android.webkit.MimeTypeMap;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import android.net.Uri;
import android.os.Build;
import androidx.core.content.FileProvider;
import org.json.JSONObject;
import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * Every action that leaves this screen passes info as the "info" extra. Several target screens are
 * also set up through their own static fields just before startActivity, so those assignments must
 * stay ahead of the launch.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends Activity {

	private static final String TAG = "MainActivity";
	
	/**
	 * The session object read by almost every method here: the ids (ddkdId, nppId, khId), the
	 * current customer, the distributor list and runOnline. onCreate takes it from the launching
	 * intent or the saved bundle and ends the process if it is still null, so the rest of the
	 * class reads it without null checks.
	 */
	public static MainInfo info;

	/**
	 * Routes of the current distributor. TaiThongTinKhachHang replaces the list as a whole and
	 * chonlainpp empties it. VeTBH builds the spinner labels from it in the same order, so a
	 * spinner position (tbhPos) is also an index into this list.
	 */
	public static List<Tuyenbanhang> tbhList = new ArrayList<Tuyenbanhang>();
	/**
	 * Declared final, so it is never replaced. TaiDoanhSoTuyen clears it, and
	 * Tuyenbanhang.getDoanhSo fills the same instance before DoanhSoTuyenActivity opens.
	 */
	public final static List<Tuyenbanhang> dstbhList = new ArrayList<Tuyenbanhang>();

	/**
	 * Customers of the selected route, replaced on each route load. khArr (display strings) and
	 * khMaList (codes) follow the same order, so one index addresses all three; index 0 gets
	 * special handling in the autocomplete code.
	 */
	public static List<KhachHang> khList = new ArrayList<KhachHang>();
	/**
	 * Customer codes in khList order. The autocomplete rebuild searches this list for the
	 * remembered khId so it can reselect that customer.
	 */
	public static List<String> khMaList = new ArrayList<String>();

	public static String khNew="";
	/**
	 * Code of the customer to reselect after the next customer list load. The autocomplete rebuild
	 * reads it, empties it, then sets it again to whichever customer ends up selected. It is also
	 * restored from the saved bundle.
	 */
	public static String khId = "";
	/**
	 * Fallback text for uiCallbackNdh, used when the server left info.ktToadoKhMessage empty.
	 * checkToaDoThat stores the no-location message here.
	 */
	public static String ktToadoKhMessage = "";

	/**
	 * Index of the route picked in the spinner. It starts at -1 and only the spinner listener in
	 * VeTBH sets it.
	 */
	public static int tbhPos = -1;
	/**
	 * Route id to restore on the next VeTBH redraw. The spinner listener sets it, VeTBH clears it
	 * after choosing the position, and it is saved and restored with the bundle.
	 */
	public static String tbhId = "";


	/**
	 * Because it is static, a value left by one activity instance is seen by the next. onCreate,
	 * onStart and onResume all force it back to false.
	 */
	public static boolean dangXuLy = false;

	/**
	 * False from the start of onCreate until its startup loads are queued; updateMainTitle does
	 * nothing while it is false.
	 */
	public static boolean daKhoiTao = false;
	/**
	 * Return-order header built by TraHangTheoSanPham for each new return; its id and date go to
	 * TraHangTheoSanPhamActivity.
	 */
	public static DontrahangList dontrahang;

	/**
	 * Used as both the total and the tick interval, so the timer in capnhatViengTham does its work
	 * only in onFinish, once per 10000 ms, and restarts itself there.
	 */
	public static final int checkViengThamInteval = 10000; // moi 10s thi kiem
															// tra xem da vieng
															// tham chua
	public static CountDownTimer checkViengThamTimer;

	/**
	 * 4 × 60 × 1000 = 240000 ms. onDestroy cancels checkOnlineTimer whenever it is set.
	 */
	public static final int checkOnlineTimerInteval = 4 * 60 * 1000;
	public static CountDownTimer checkOnlineTimer;

	/**
	 * 13 × 60 × 1000 = 780000 ms. dongBoXuongTimer is also cancelled in onDestroy.
	 */
	public static final int dongBoXuongTimerInteval = 13 * 60 * 1000;
	public static CountDownTimer dongBoXuongTimer;

	/**
	 * 5 × 60 × 1000 = 300000 ms, the period of the position upload started by capNhatToaDoServer.
	 */
	public static final int checkToaDoTimerInteval = 5 * 60 * 1000;
	public static CountDownTimer checkToaDoTimer;

	// bien luu lai trang thai dang nhap (online, offline) truoc do de phuc vu
	// cho tinh nang dang nhap

	public static boolean daDangNhapOnline = false;
	/**
	 * Full catalog list parsed from the server reply by DownloadCatalog_AsyncTask. It is cleared
	 * and refilled only when an internet connection is found, so offline it keeps the previous
	 * entries.
	 */
	ArrayList<Catalog> Catalogs;
	/**
	 * Filtered catalog list shown in the catalog dialog. It starts as a copy of Catalogs after
	 * each refresh, and filterTextWatcher empties and refills this same instance, which the dialog
	 * adapter holds.
	 */
	ArrayList<Catalog> searchResults;
	/**
	 * Names of the files already in the catalog folder, rebuilt after each catalog refresh.
	 * DownloadFileFromURL compares catalog file names against this list to decide whether to
	 * download.
	 */
	public List<String> arr_exist_file;
	/**
	 * Dialog labels built after each catalog refresh: catalog names when online, file names on
	 * disk when offline.
	 */
	public CharSequence[] arr_path_local;
	EditText editSearchCat;
	Catalog catalog;
	Button btn_back, btn_back2;
	/**
	 * Set when onCreate restores from a saved bundle. While it is true,
	 * TaiThongTinKhachHang(String) redraws the cached routes instead of calling the service; the
	 * autocomplete rebuild sets it back to false.
	 */
	public boolean isReset = false;
	/**
	 * Shared by two uses. KiemTraOnlineOfflineHandler increments it for each message, only for the
	 * log, and DownloadFileFromURL stores the byte count of each read in it.
	 */
	public int count = 0;
	ImageView ImageViewThongBao;
	TextView titleView;
	/**
	 * Looked up lazily by the autocomplete rebuild, so it stays null until the first customer list
	 * is drawn; code that touches it earlier must check for null.
	 */
	AutoCompleteTextView autoKH;

	/**
	 * Text waiting to be shown once. The lunch-break worker threads write it before posting to
	 * uiNghiTrua, and onStart shows and empties any non-empty value left by another screen.
	 */
	public static String message = "";
	/**
	 * When true, onResume reloads routes and customers from the server and then clears the flag.
	 */
	public static boolean needToReloadKhachHang = false;
	/**
	 * Null means the notice load is running or has failed; TaiDanhSachThongBao sets it to null
	 * before each load. The selected notice in thongbao is handed to ThongBaoActivity through a
	 * static field.
	 */
	public static List<ThongBao> thongbaoList = new ArrayList<ThongBao>();
	public static ThongBao thongbao = null;

	/**
	 * Same pattern as the notice list: null while loading or after a failed load. The chosen
	 * survey is passed to KhaoSatActivity through its static field.
	 */
	public static List<KhaoSat> khaosatList = new ArrayList<KhaoSat>();
	public static KhaoSat khaosat = null;

	/**
	 * Unread notice count from the silent probe in KiemTraOnlineOfflineServer; -1 means no count
	 * or a failed call. The handler shows a notification only for a positive count and then sets
	 * it back to -1, so each count is announced once.
	 */
	public int sothongbao = -1;

	/**
	 * Last fix picked by XacDinhToaDoKhachHang. uiCallbackUpdate reads it when the reply is "ok",
	 * to pass the position to the map screen.
	 */
	Location location = null;
	/**
	 * Created at the start of initConf. The catalog tasks call it to test for an active internet
	 * connection, so initConf must run before the catalog tile is used.
	 */
	public ConnectUtils connectUtils;

	/**
	 * Menu tiles found in onCreate. Each click listener there maps a tile to an action, mostly
	 * through an action code passed to KiemTraOnlineOffline.
	 */
	LinearLayout imgKhachHang, imgTrahang, imgKhaoSat, imgKiemKho, imgViengTham, imgBanHang, imgRoiDi;
	LinearLayout imgThongBao, imgBaoCao, imgLoadTuyen, imgChupAnh;
	LinearLayout imgSinhNhat, imgNhaPhanPhoi, imgDangKyTBKM;
	LinearLayout imgXdtdKh, imgcauhoidn, imgCatalog;
	LinearLayout imgCtkm, imgXemDuLieu;
	LinearLayout imgGhichu;
	LinearLayout viewmap;

	/**
	 * The locate, leave and visit buttons. UpdateButtonState enables only the ones that fit the
	 * current customer's coordinates and visit state.
	 */
	Button imageViewXDTD, imageViewroidi, imageViewviengtham, chuGiaiBtn;

	/**
	 * Reply of KiemtraDatraloiCauhoi, written on a worker thread. Above 0 means the start-of-day
	 * questions were answered, -1 means the check failed, and anything else means not yet
	 * answered.
	 */
	protected int datraloicauhoi = 0;

	/**
	 * Static sync icon; onCreate picks its image from runOnline and LoginActivity.dangDongBoXuong.
	 */
	static Button btnSync;

	Spinner tuyenbanhangSpinner;
	ImageButton btnRemoveSanPham;

	/**
	 * Route spinner adapter. While it is null, VeTBH installs a fresh
	 * Model.CustomSpinnerAdaptermain over tbhArr and attaches the selection listener.
	 */
	MyArrAdapter tbhAA;
	List<String> tbhArr;

	/**
	 * Customer autocomplete adapter, created once and refilled on later loads. It keeps its own
	 * khList reference, which must be swapped together with the strings.
	 */
	FilterWithSpaceAdapter<String> khAA;
	/**
	 * Display strings for the autocomplete, one per khList entry in the same order.
	 */
	List<String> khArr;

	/*
	 * 0 nam ngoai tuyen khi gio lam viec tu 6h den 20h 1 bat ra kho hang vi cua
	 * hang nam trong tuyen, gio lam viec tu 6h den 20h 2 cua hang dang trong
	 * gio nghi , (tu 20h den 6h) 3 cua hang ngoai tuyen, gio lam viec tu 6h den
	 * 20h
	 */
	int ktToaDoKh = -1;

	boolean flag = false;

	/**
	 * Mode of the last updateLocation call: true for setting the customer's coordinates, false for
	 * a visit.
	 */
	boolean xacdinhTD = false;
	/**
	 * Reply text of the latest visit, locate or note request. Worker threads write it, and the UI
	 * handlers read it and then reset it to "".
	 */
	String result = "";

	/**
	 * Which flow started CheckViTri: 0 for the customer photo, 1 for the display photo. The check
	 * thread writes it before uiCallbackCheckPos reads it.
	 */
	public int loaict = 0;

	/**
	 * Reply of CheckLocationChupHinh, or an offline notice. uiCallbackCheckPos treats text
	 * containing "true!" as permission to take photos.
	 */
	String resultcheck_ch = "";

	/**
	 * Reply text of the distributor locate, visit and leave calls. Each call empties it before
	 * starting its thread, and uiNhaPhanPhoiCallback shows it.
	 */
	String npp_result = "";

	/**
	 * The menu passed to onCreateOptionsMenu, kept for later access.
	 */
	Menu myMenu = null;

	/**
	 * Status line for the distance to the current customer; setThongTinViengTham rewrites it on
	 * each timer tick.
	 */
	TextView distanceKH = null;

	/**
	 * Latest position upload task. capNhatToaDoServer replaces it on every 5-minute cycle without
	 * waiting for the previous one.
	 */
	DDKDLocation_AsyncTask ddkdLocationTask = null;
	
	/**
	 * Whether the catalog dialog is showing a filtered subset. DownloadFileFromURL uses it to
	 * decide which list a tapped position refers to.
	 */
	public boolean flagIs_searchcat=false;
	/**
	 * Birthday customers for the rep and distributor, cleared and refilled in place by
	 * getKhListSN.
	 */
	public List<KhachHang> khListSN = new ArrayList<KhachHang>();
	public CustomListAdapterKHSN adapterKHSN,adapterKHSN2,adapterKHSN3,adapterKHSN4;
	/**
	 * Birthday buckets filled by TaiThongTinHKSinhNhat and shown as the four lists of
	 * showDialogKHSN, in the order khsns, khsns2, khsns3, khsns4.
	 */
	ArrayList<KHSN> khsns = new ArrayList<KHSN>();
	ArrayList<KHSN> khsns2 = new ArrayList<KHSN>();
	ArrayList<KHSN> khsns3 = new ArrayList<KHSN>();
	ArrayList<KHSN> khsns4 = new ArrayList<KHSN>();
	/**
	 * Catalog dialog adapter over searchResults and arr_exist_file; filterTextWatcher calls
	 * notifyDataSetChanged on it after each filter pass.
	 */
	public CustomListAdapterDialog adapterDialog;
	LinearLayout layout1,layout2,layout3,layout4; 
	TextView tvSolution1,tvSolution2,tvSolution3,tvSolution4;

	/**
	 * Adapter that shows each row in bold: ArrayAdapter builds the row, and this class then sets
	 * the bold typeface on it when the row is a TextView.
	 */
	public class MyArrAdapter extends ArrayAdapter<String>
	{
		private ArrayList<String> objects = new ArrayList<String>();

		public MyArrAdapter(Context context, int textViewResourceId,
				List<String> objects)
		{
			super(context, textViewResourceId, objects);
			// A private copy of the list is kept; later changes to the caller's list do not reach
			// this field.
			this.objects.addAll(objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = super.getView(position, convertView, parent);

			if (view != null)
			{
				if (view instanceof TextView)
				{
					TextView tv = (TextView) view;
					tv.setTypeface(Typeface.DEFAULT_BOLD);
				}
			}
			return view;
		}
	}

	/**
	 * Uploads the rep's position to the server off the UI thread through
	 * DaiDienKinhDoanh.guiToaDoDDKD. The coordinates come from info.ddkdLat and info.ddkdLon,
	 * which capNhatToaDoServer sets just before execute. The reply is kept in rs and only logged.
	 */
	private class DDKDLocation_AsyncTask extends AsyncTask<String, Void, Void> {
		int action = 0;
		String rs = "";

		/**
		 * act is stored in action but does not change what the task does.
		 */
		public DDKDLocation_AsyncTask(int act) {
			this.action = act;
		}

		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Void doInBackground(String... params) {
			this.rs = DaiDienKinhDoanh.guiToaDoDDKD(info);
			Log.d(TAG, "LongOperation..." + "action = " + this.rs);
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

		}
	}

	/**
	 * Runs on the UI thread after KiemTraOnlineOffline's worker finishes the probe. msg.what is
	 * the action code chosen by the tapped tile or menu item, and each case runs that action. The
	 * caller already set dangXuLy, so every action path has to clear it; cases 0, 8, 15, 18, 20
	 * and 21 do that directly here.
	 */
	private Handler KiemTraOnlineOfflineHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Model.closeDialog();

			// Copies the current customer code to the static khId, so a route reload started by
			// the action reselects the same customer.
			khId = info.khId;
			count++;
			Log.d("Main activty", "vao action count=" + count);
			// When the probe leaves runOnline false, the action is dropped, the busy flag is
			// released, and runOnline is set back to true before returning.
			if (!info.runOnline) {

				Toast t = Toast
						.makeText(
								MainActivity.this,
								"Kết nối server thất bại,vui lòng kiểm tra lại tình trạng mạng ",
								Toast.LENGTH_LONG);
				t.show();
				info.runOnline = true;
				dangXuLy = false;
				return;
			}


			if (sothongbao > 0 && info.runOnline) {

				ImageViewThongBao.setImageResource(R.drawable.info2_new);
				Model.showNotification(MainActivity.this, sothongbao);
				sothongbao = -1;
			}

			if (info.runOnline)
				Toast.makeText(MainActivity.this, "Online", Toast.LENGTH_LONG).show();
			else
				Toast.makeText(MainActivity.this, "Offline", Toast.LENGTH_LONG).show();

			// Codes come from the tiles and menu items: 1 locate, 2 visit, 3 leave, 4 order entry,
			// 5 distributor stock, 6 photo, 7 orders of the day, 8 purchase history, 10 update
			// route, 12 lunch break, 13 promotions, 16 customer feedback, 17 returns, 18 return
			// list, 19 notices, 20 surveys, 21 start-of-day questions. 0 is the silent probe from
			// onStart.
			switch (msg.what) {
			case 0:
				dangXuLy = false;
				break;
			case 1:
				XacDinhToaDoKhachHang();
				break;
			case 2:
				ViengThamKhachHang();
				break;
			case 3:
				RoiKhoiCuaHang();
				break;
			case 4:
				NhapDonHang();
				Log.d("Mainnn", "sau khi vo don hang");
				break;
			case 5:
				NhapTonKho();
				break;
			case 6:
				ChupAnhKhachHang();
				break;
			case 7:
				// Orders of the day need a loaded customer list and a distributor choice. Picking
				// a distributor stores it in info before DonHangListActivity opens with runOnline
				// and info.
				if (khList.size() <= 0) {
					Model.ThongBao(MainActivity.this, "Thông Báo",
							"Không thể tải danh sách khách hàng của nhân viên bán hàng này.\nVui lòng thử lại sau");
				} else {
					if (info.nppList.size() > 0) {
						CharSequence[] items = new CharSequence[info.nppList.size()];
						for (int i = 0; i < info.nppList.size(); i++) {
							items[i] = info.nppList.get(i).getTen();
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						builder.setTitle("Chọn Đối tác/ Chi nhánh:");
						builder.setNegativeButton("Về màn hình chính", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

								dangXuLy = false;
							}
						});
						builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								info.nppId = info.nppList.get(item).getId();
								info.npp = info.nppList.get(item);
								Intent intent = new Intent(MainActivity.this, DonHangListActivity.class);
								intent.putExtra("runOnline", info.runOnline);
								intent.putExtra("info", info);
								startActivity(intent);
								dangXuLy = false;
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						Model.ThongBao(MainActivity.this, "Lỗi", "Không thể lấy thông tin đối tác/ chi nhánh");
					}
				}
				break;
			case 8:
				// The placeholder label and an empty id both count as no customer, the same test
				// daChonKhachHang uses.
				if (info.khId.equals("Chọn khách hàng") || info.khId.equals("")) {
					Model.ThongBao(MainActivity.this, "Thông Báo", "Vui lòng chọn khách hàng");
				} else {
					Intent lichsumuahang = new Intent(MainActivity.this, LichSuMuaHangActivity.class);
					lichsumuahang.putExtra("info", info);
					startActivity(lichsumuahang);
				}
				dangXuLy = false;
				break;
			case 10:
				CapNhatTuyenBanHang();
				break;

			case 12:
				NghiTrua();
				break;
			case 13:
				// Promotions: after the distributor choice, CtkmActivity's static runOnline is set
				// before startActivity, because that screen reads it from there.
				CharSequence[] items1 = new CharSequence[info.nppList.size()];
				if (info.nppList.size() > 0) {
					for (int i = 0; i < info.nppList.size(); i++) {
						items1[i] = info.nppList.get(i).getTen();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setTitle("Chọn Đối tác/ Chi nhánh:");
					builder.setNegativeButton("Về màn hình chính", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							dangXuLy = false;
						}
					});
					builder.setSingleChoiceItems(items1, -1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {

							info.nppId = info.nppList.get(item).getId();
							info.npp = info.nppList.get(item);
							Intent intent = new Intent(MainActivity.this, CtkmActivity.class);
							intent.putExtra("info", info);
							CtkmActivity.runOnline = info.runOnline;

							startActivity(intent);
							dangXuLy = false;
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
				break;
			case 15:
				dangXuLy = false;
				break;
			case 16:
				Ykienkhachhang();

				break;

			case 17:
				TraHangTheoSanPham();
				break;
			case 18:
				// The return list opens only online; offline the tap just releases the busy flag.
				if (info.runOnline) {
					Log.d(TAG, "Đơn trả hàng list");
					if (khList.size() <= 0) {
						Model.ThongBao(MainActivity.this, "Thông Báo",
								"Không thể tải danh sách khách hàng của nhân viên bán hàng này.\nVui lòng thử lại sau");
					} else {
						Intent donhang = new Intent(MainActivity.this, DonTraHangListActivity.class);
						donhang.putExtra("runOnline", info.runOnline);
						donhang.putExtra("info", info);
						startActivity(donhang);
					}
				}
				dangXuLy = false;
				break;
			case 19:
				TaiDanhSachThongBao();
				break;
			case 20:
				TaiDanhSachKhaoSat();
				dangXuLy = false;
				break;
			case 21:
				CheckHasCauHoiDauNgay();
				dangXuLy = false;
				break;
			}

		}
	};

	/**
	 * Posted by the TaiKHSN worker after the birthday load. It closes the progress dialog and
	 * releases the busy flag, then shows a toast when all four buckets are empty and the four-list
	 * dialog otherwise.
	 */
	private Handler uiCallbackKHSN = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Model.closeDialog();
			dangXuLy = false;

			if (khsns.size() <= 0 && khsns2.size() <= 0 && khsns3.size() <= 0 && khsns4.size() <= 0) {
				Model.ShowToast(MainActivity.this,
						"Không có KH nào có ngày sinh nhật Thỏa Điều Điện", Toast.LENGTH_LONG);
			} else {
				showDialogKHSN();
			}
		}
	};
	
	/**
	 * Questions of the chosen survey; QuestionListActivity receives them through
	 * QuestionListFragment.cauhoiList.
	 */
	private List<KhaoSatCauHoi> cauhoiList;
	/**
	 * Start-of-day surveys returned by the server. Only element 0 is used, so it must hold at
	 * least one entry before any code reads it.
	 */
	private KhaoSat[] cauhoiList1;

	/**
	 * what 0 and 1 form a two-step load: 0 fetches the questions of the first start-of-day survey
	 * on a thread and posts 1, and 1 opens the question screen. what 2 and 3 come from the
	 * answered-check threads and resume the visit or the order entry once the questions are
	 * answered.
	 */
	private Handler uiTaiDanhCauhoiCallback = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Model.closeDialog();
			switch (msg.what) {
			case 0:

				if (cauhoiList1.length <= 0) {
					MainInfo.DATRALOICAUHOI = true;
					Model.ThongBao(MainActivity.this, "Thông Báo", "Không có mẫu câu hỏi nào có hiệu lực!");
					dangXuLy = false;
				} else {
					Model.showDialog(MainActivity.this, "Xử lý...", "Đang tải thông tin câu hỏi...", true);
					new Thread() {
						public void run() {
							KhaoSatCauHoi cauhoims = new KhaoSatCauHoi();
							// This is the instance method getList(info, survey), which calls the
							// server itself. TaiDanhsachcauhoiKS instead uses the static
							// getList(data) on a reply it already fetched.
							cauhoiList = cauhoims.getList(info, cauhoiList1[0]);
							uiTaiDanhCauhoiCallback.sendEmptyMessage(1);
						}
					}.start();
				}
				break;

			case 1:
				if (cauhoiList != null) {
					QuestionListFragment.cauhoiList = cauhoiList;
					Intent cauhoi = new Intent(MainActivity.this, QuestionListActivity.class);
					cauhoi.putExtra("info", info);
					startActivity(cauhoi);
				}
				break;
			case 2:
				// Setting DATRALOICAUHOI lets ViengThamKhachHang pass its question check on this
				// call and every later one, without asking the server again.
				if (datraloicauhoi > 0) {
					MainInfo.DATRALOICAUHOI = true;
					ViengThamKhachHang();
				} else {
					if(datraloicauhoi == -1){
						Model.ThongBao(MainActivity.this, "Thông báo", "Lỗi kiểm tra thông tin");
					}else{
						Model.ThongBao(MainActivity.this, "Thông báo",
								"Vui lòng trả lời câu hỏi đầu ngày trước khi bán hàng.");
					}
				}
				break;

			case 3:
				// Same outcomes as case 2, but a positive check continues into order entry instead
				// of the visit.
				if (datraloicauhoi > 0) {
					MainInfo.DATRALOICAUHOI = true;
					NhapDonHang();
				} else {
					if(datraloicauhoi == -1){
						Model.ThongBao(MainActivity.this, "Thông báo", "Lỗi kiểm tra thông tin");
					}else{
						Model.ThongBao(MainActivity.this, "Thông báo",
								"Vui lòng trả lời câu hỏi đầu ngày trước khi bán hàng.");
					}
				}
				break;

			}
		}
	};


	/**
	 * Handles the reply of updateLocation by substring, tested in this order: the visit-success
	 * text asks for a visit note, "ok" opens the map to set the customer's coordinates, the
	 * distance-failure text asks for a note on the failed visit, and any other text is shown as it
	 * is. Because the success text is tested first, only other replies containing "ok" reach the
	 * map branch.
	 */
	private Handler uiCallbackUpdate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Model.closeDialog();
			// Handlers built with the no-argument constructor bind to the creating thread's
			// looper, so this one runs on the UI thread; worker threads only fill result and post
			// a message here.
			if (result.contains("Viếng thăm thành công!")) {
				// Both a message box with the success text and the note prompt open. The note
				// prompt cannot be dismissed by tapping outside it.
				Model.ThongBao(MainActivity.this, "Thông Báo", result);
				LayoutInflater li = getLayoutInflater();
				View promptsView = li.inflate(R.layout.dialog_text, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						MainActivity.this);
				alertDialogBuilder.setView(promptsView);

				final EditText userInput = (EditText) promptsView
						.findViewById(R.id.editTextDialogUserInput);

				// ask for a visit note and send it in the background
				alertDialogBuilder
						.setCancelable(false)
						.setPositiveButton("Nhập",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {
										final String ghichu = userInput.getText().toString();
										if(ghichu.trim().length() == 0){
											Model.ThongBao(MainActivity.this, "Thông Báo", "Vui lòng nhập thông tin!");
											return;
										}
										Model.showDialog(MainActivity.this,"Xử lý...",
												"Đang cập nhật vị trí, vui lòng chờ...", true);
										new Thread() {
											public void run() {
												// The worker calls Looper.prepare so code that needs
												// a looper on this thread can run; the looper is quit
												// after the message is sent, so Looper.loop returns
												// and the thread ends.
												Looper.prepare();
												// result is shared with the UI handlers and is
												// written here without synchronization; the message
												// sent next is what tells the UI thread to read it.
												result = info.ddkd.GhichuViengThamKhachHang(info, ghichu);
												// Message 0 tells uiCallbackUpdateGhichuViengtham
												// that the note for a successful visit was sent.
												uiCallbackUpdateGhichuViengtham.sendEmptyMessage(0);
												Looper.myLooper().quit();
												Looper.loop();
											}
										}.start();
									}
								})
						.setNegativeButton("Bỏ qua",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {
										dialog.cancel();
									}
								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
				// The customer is marked as visited locally, before any reload of the route's
				// customer list.
				info.currentKh.davt = "1";
				khId  = info.khId;
				// indexOf relies on KhachHang equality; -1 means the customer is not in the list,
				// and index 0 also skips the reload.
				int j = khList.indexOf(info.currentKh);
				if(j > 0){
					// tbhPos must point at a valid route here; at its initial -1 this get throws.
					TaiThongTinKhachHang_TheoTuyen(tbhList.get(tbhPos).getId());
				}
			}else if(result.contains("ok")){
				// The map screen receives the customer, rep and distributor ids along with the
				// current fix from the location field.
				Intent toadoKHIntent = new Intent(MainActivity.this, ToadoKHMapActivity.class);
				toadoKHIntent.putExtra("info", info);
				toadoKHIntent.putExtra("khId",info.khId);
				toadoKHIntent.putExtra("ddkdId", info.ddkdId);
				toadoKHIntent.putExtra("nppId", info.nppId);
				// location is read without a null check, so this branch assumes a position was
				// stored before the request that produced "ok".
				toadoKHIntent.putExtra("lat", location.getLatitude());
				toadoKHIntent.putExtra("lon", location.getLongitude());
				startActivity(toadoKHIntent);
			}else if(result.contains("Khoảng cách so với khách hàng chưa hợp lệ!"))
			{
				Model.closeDialog();
				LayoutInflater li = getLayoutInflater();
				View promptsView = li.inflate(R.layout.dialog_text, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						MainActivity.this);
				alertDialogBuilder.setView(promptsView);

				final EditText userInput = (EditText) promptsView
						.findViewById(R.id.editTextDialogUserInput);

				// The same note layout is reused, with its heading and body rewritten to show that
				// the visit failed and the server's distance message.
				TextView tvNoiDung = (TextView)promptsView.findViewById(R.id.textView1);
				TextView tvNoiDung_bao=(TextView)promptsView.findViewById(R.id.textnoidungbao);
				tvNoiDung.setText("Viếng thăm không thành công");
				tvNoiDung_bao.setText(result);

				// ask for a note on the failed visit and send it in the background
				alertDialogBuilder
						.setCancelable(false)
						.setPositiveButton("Nhập",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {
										final String ghichu = userInput.getText().toString();
										if(ghichu.trim().length() == 0){
											Model.ThongBao(MainActivity.this, "Thông Báo", "Vui lòng nhập thông tin!");
											return;
										}
										Model.showDialog(MainActivity.this,"Xử lý...",
												"Đang xử lí, vui lòng chờ...", true);
										new Thread() {
											public void run() {
												Looper.prepare();
												// Notes on failed visits go through a separate
												// server call from success notes, and message 1
												// marks this path.
												result = info.ddkd.GhichuViengThamKhachHangThatBai(info, ghichu);
												uiCallbackUpdateGhichuViengtham.sendEmptyMessage(1);
												Looper.myLooper().quit();
												Looper.loop();
											}
										}.start();
									}
								})
						.setNegativeButton("Bỏ qua",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {
										dialog.cancel();
									}
								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
			}else{
				Model.ThongBao(MainActivity.this, "Thông Báo", result);
			}
			// Every outcome clears the busy flag and the shared result, so the next action is not
			// blocked and cannot see stale text.
			dangXuLy = false;
			result = "";
		}
	};

	/**
	 * Receives the result of the position check started by CheckViTri on its worker thread. The
	 * progress dialog is closed first, and the busy flag and reply are cleared at the end on every
	 * path.
	 */
	private Handler uiCallbackCheckPos=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Model.closeDialog();
			// Only a reply containing "true!" opens a camera screen; loaictl 0 means customer
			// photo, 1 means display photo, and any other value does nothing.
			if(resultcheck_ch.contains("true!")){
				if(loaict==0){
					CallChupAnhKH();
				}else if(loaict==1){
					CallChupTrungBay();
				}
			}
			else{
				Model.ThongBao(MainActivity.this, "Thông Báo", resultcheck_ch);
			}
			dangXuLy = false;
			resultcheck_ch = "";
		}
	};

	/**
	 * Shows the server reply to a visit note after the note thread finishes, then closes the
	 * progress dialog and clears the busy flag and the reply.
	 */
	private Handler uiCallbackUpdateGhichuViengtham = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what tells which note request finished: 0 for a successful visit, 1 for a failed
			// one.
			switch (msg.what) {
				case 0:
					Model.ThongBao(MainActivity.this, "Thông Báo", result);
					Model.closeDialog();
					dangXuLy = false;
					result = "";
					break;
				case 1:
					Model.ThongBao(MainActivity.this, "Thông Báo", result);
					Model.closeDialog();
					dangXuLy = false;
					result = "";
				// Case 1 has no break and falls into default, which only breaks, so both cases
				// behave the same.
				default:
					break;
			}
		}
	};

	/**
	 * Posted by NhapDonHang's worker after checkToaDo(true) and getInfoDonHang, so ktToaDoKh and
	 * info.ngaydonhang are both set when this runs. It either opens order entry after a
	 * distributor choice or offers to sell without a visit.
	 */
	private Handler uiCallbackNdh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Model.closeDialog();
			// ktToaDoKh of 1 or more lets order entry go ahead directly; lower values first ask
			// whether to sell without a visit.
			if (ktToaDoKh >= 1) {
				// An empty ngaydonhang means no order date or number could be set up, so order
				// entry is refused.
				if (info.ngaydonhang.length() >0) {
					// Chi nhánh / đối tác
					if (info.nppList.size() > 0) {
						final CharSequence[] items = new CharSequence[info.nppList.size()];
						for(int i=0;i<info.nppList.size();i++){
							items[i] = info.nppList.get(i).getTen();
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						builder.setTitle("Chọn Đối tác/ Chi nhánh:")
								.setNegativeButton("Về màn hình chính",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												dangXuLy = false;
											}
										});
						// Passing -1 leaves no item preselected; choosing an item sets the
						// distributor and opens order entry at once.
						builder.setSingleChoiceItems(items, -1,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int item) {

										// Both the id and the object of the chosen distributor go
										// into info, and the order screen reads them from the info
										// extra.
										info.nppId = info.nppList.get(item).getId();
										info.npp = info.nppList.get(item);

										Intent intent = new Intent(MainActivity.this,NhapDonHangActivity.class);
										intent.putExtra("info", info);
										intent.putExtra("NgayDonHang",info.ngaydonhang);
										intent.putExtra("SoDonHang", "");
										intent.putExtra("ddkdId", info.ddkdId);
										intent.putExtra("khId",info.khId);
										intent.putExtra("loaiThanhToan", info.currentKh.loaiThanhToan);
										intent.putExtra("XuatKhau", info.currentKh.xuatkhau);
										intent.putExtra("tinhchietkhau", info.currentKh.tinhchietkhau);
										intent.putExtra("loaiNPP", info.currentKh.loaiNPP);
										intent.putExtra("tract", false);
										// NhapDonHangActivity keeps its state in static fields, so
										// they are reset here before each new order to stop items
										// from an earlier order carrying over.
										NhapDonHangActivity.runOnline = info.runOnline;
										NhapDonHangActivity.checkTk = false;
										NhapDonHangActivity.apKmF = false;
										NhapDonHangActivity.dh_spList = new ArrayList<>();
										NhapDonHangActivity.ctkmList = new ArrayList<>();
										NhapDonHangActivity.cttlList = new ArrayList<>();
										NhapDonHangActivity.isNew = 0;
										NhapDonHangActivity.isApLaiTL = true;

										startActivity(intent);
										dangXuLy = false;
									}
								});
						builder.show();

					} else {
						// On this path the busy flag stays set, unlike the other error paths.
						Model.ThongBao(MainActivity.this, "Lỗi", "Không thể lấy thông tin đối tác/ chi nhánh");
					}
				} else {
					dangXuLy = false;
					Model.ThongBao(MainActivity.this, "Thông Báo",
							"Không thể khởi tạo số đơn hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
				}
			} else {

				// Reached when the coordinate check failed or found the rep too far away. The
				// positive button still allows an order and records the current fix as the order
				// position; the negative button only releases the busy flag.
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("Thông Báo");
				// The server message from info takes priority; the static text is used only when
				// it is empty.
				String message = info.ktToadoKhMessage.equals("") ? ktToadoKhMessage
						: info.ktToadoKhMessage + ", bạn muốn?";
				builder.setMessage(message);
				builder.setPositiveButton("Bán không viếng thăm",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Location currentLocation = null;
								if (info.ngaydonhang.length() >0) {
									// currentLocation was just set to null, so this test always
									// passes; GPS is preferred over the network fix.
									if(currentLocation == null)
										currentLocation = LoginActivity.gpsLocation != null ? LoginActivity.gpsLocation : LoginActivity.networkLocation;

									if (currentLocation != null) {
										// latDh and longDh are the order's coordinates, kept as
										// strings; they reach the order screen inside info.
										info.latDh = Double.toString(currentLocation.getLatitude());
										info.longDh = Double.toString(currentLocation.getLongitude());
									} else {
										// "-1" is stored for both coordinates when no fix is known
										// at all.
										info.latDh = "-1";
										info.longDh = "-1";
									}

									if (info.nppList.size() > 0) {
										final CharSequence[] items = new CharSequence[info.nppList.size()];
										for(int i=0;i<info.nppList.size();i++){
											items[i] = info.nppList.get(i).getTen();
										}
										AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
										builder.setTitle("Chọn Đối tác/ Chi nhánh:")
												.setNegativeButton("Về màn hình chính",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {

																dangXuLy = false;
															}
														});
										builder.setSingleChoiceItems(items, -1,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int item) {

														info.nppId = info.nppList.get(item).getId();
														info.npp = info.nppList.get(item);

														Intent intent = new Intent(MainActivity.this,NhapDonHangActivity.class);
														intent.putExtra("info", info);
														intent.putExtra("NgayDonHang",info.ngaydonhang);
														intent.putExtra("SoDonHang", "");
														intent.putExtra("ddkdId", info.ddkdId);
														intent.putExtra("khId",info.khId);
														intent.putExtra("loaiThanhToan", info.currentKh.loaiThanhToan);
														intent.putExtra("XuatKhau", info.currentKh.xuatkhau);
														intent.putExtra("tinhchietkhau", info.currentKh.tinhchietkhau);
														intent.putExtra("loaiNPP", info.currentKh.loaiNPP);
														intent.putExtra("tract", false);
														NhapDonHangActivity.runOnline = info.runOnline;
														NhapDonHangActivity.checkTk = false;
														NhapDonHangActivity.apKmF = false;
														NhapDonHangActivity.dh_spList = new ArrayList<>();
														NhapDonHangActivity.ctkmList = new ArrayList<>();
														NhapDonHangActivity.cttlList = new ArrayList<>();
														NhapDonHangActivity.isNew = 0;
														NhapDonHangActivity.isApLaiTL = true;

														startActivity(intent);
														dangXuLy = false;
													}
												});
										builder.show();

									} else {
										Model.ThongBao(MainActivity.this, "Lỗi", "Không thể lấy thông tin đối tác/ chi nhánh");
									}
								} else {
									Model.ThongBao(MainActivity.this, "Thông Báo",
											"Không thể khởi tạo số đơn hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
									dangXuLy = false;
								}

							}
						});
				builder.setNegativeButton("Thoát!",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dangXuLy = false;
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	};

	/**
	 * Shared by the distributor locate, visit and leave actions. Each one posts here after writing
	 * its reply into npp_result.
	 */
	private Handler uiNhaPhanPhoiCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The distributor result is shown but not cleared, and dangXuLy is not reset here.
			Model.ThongBao(MainActivity.this, "Thông Báo", npp_result);
			Model.closeDialog();

		}
	};

	/**
	 * Handles the lunch-break start (what 0) and end (what 1) the same way: release the flag, show
	 * message once, then close the progress dialog.
	 */
	private Handler uiNghiTrua = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			dangXuLy = false;
			Model.ThongBao(MainActivity.this, "Thông Báo", message);
			// message is static and shared, so it is emptied after display so it is not shown
			// again.
			message = "";
			Model.closeDialog();

		}
	};

	/**
	 * Posted by TaiDanhSachThongBao's thread. The list may be null or empty, and
	 * ThongBao_HienDanhSach reports that before building any dialog.
	 */
	private Handler uiTaiDanhSachThongBaoCallback = new Handler() {
		@Override

		public void handleMessage(Message msg) {
			Model.closeDialog();

			ThongBao_HienDanhSach();
		}
	};

	/**
	 * Posted by TaiDanhSachKhaoSat's thread. KhaoSat_HienDanhSach checks the list for null or
	 * empty before showing the chooser.
	 */
	private Handler uiTaiDanhSachKhaoSatCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Model.closeDialog();

			KhaoSat_HienDanhSach();
		}
	};

	/**
	 * Attached to the catalog search box by showDialogCaltalog. Every change rebuilds
	 * searchResults from Catalogs and refreshes the dialog list.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			// The search flag is cleared before each change and set again in afterTextChanged.
			flagIs_searchcat = false;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// The text is read from editSearchCat rather than from s; inside this callback both
			// hold the same content.
			String temp_seach_catalog = editSearchCat.getText().toString();
			int textlength = temp_seach_catalog.length();
			// searchResults is emptied in place because the dialog adapter holds this same list
			// object. For example, typing "ca" over the names "Catalog A", "Bang gia" and "cam"
			// keeps "Catalog A" and "cam".
			searchResults.clear();
			for (int i = 0; i < Catalogs.size(); i++) {
				String temp=Catalogs.get(i).getTen_catalog();
				// Names shorter than the typed text cannot match, and this also keeps subSequence
				// in range.
				if (textlength <= temp.length()) {
					// This is a case-insensitive prefix match; empty input matches every catalog.
					if (temp_seach_catalog
							.equalsIgnoreCase((String) temp
									.subSequence(0, textlength))) {
						searchResults.add(Catalogs.get(i));
					}
				}
			}
			adapterDialog.notifyDataSetChanged();

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The flag is true only when the filter hid at least one catalog, so an empty query or
			// one matching everything counts as no search.
			if(Catalogs.size()!=searchResults.size())
				flagIs_searchcat=true;
			else
			{
				flagIs_searchcat = false;
			}
		}
	};

	
	/**
	 * Guard for online-only actions. Offline it shows a message and releases the busy flag, and
	 * the returned runOnline lets the caller stop with a single test.
	 */
	public boolean checkRunOnline() {
		if (info.runOnline == false) {
			Model.ThongBao(this, "Thông Báo", "Chức năng này chỉ chạy ở chế độ online!");
			dangXuLy = false;
		}
		return info.runOnline;
	}

	/**
	 * Returns false until onCreate has finished its startup calls, or while the title view does
	 * not exist. Otherwise the title shows the app heading with ONLINE or OFFLINE, and the current
	 * distributor's name on a second line.
	 */
	public boolean updateMainTitle() {
		if (daKhoiTao == false) {
			return false;
		}
		if (titleView == null) {
			return false;
		} else {
			String sTitle = "SALESUP MOBILE (" + (info.runOnline ? "ONLINE" : "OFFLINE") + ")";
			sTitle += "\n" + info.npp.getTen();

			titleView.setText(sTitle);
		}
		return true;
	}

	
	/**
	 * Entry point for most menu actions. flag is both the probe mode (0 is a silent probe, any
	 * other value shows a progress dialog) and the action code that KiemTraOnlineOfflineHandler
	 * later runs; the handler closes the dialog. Any exception while showing the dialog is
	 * ignored, and the check still runs.
	 */
	public void KiemTraOnlineOffline(final int flag) {
		if (flag != 0) {
			try {
				Model.showDialog(MainActivity.this, "Xử lý...", "Đang kiểm tra tình trạng mạng, vui lòng đợi...", true);
			} catch (Exception ex) {
			}
		}

		Thread thr = new Thread() {
			@Override
			public void run() {
				// Looper.prepare runs before the check so that code on this worker thread that
				// needs a Looper, such as dialogs or Handlers, does not throw; the looper is then
				// quit, so Looper.loop returns and the thread ends.
				Looper.prepare();
				// The result is stored before the handler is signalled, so the handler reads the
				// already updated change flag.
				info.thayDoiOnlineOffline = KiemTraOnlineOfflineServer(flag);
				// The flag is passed through as the message what value, so the handler can tell a
				// silent check (0) from one that showed the progress dialog.
				KiemTraOnlineOfflineHandler.sendEmptyMessage(flag);
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		thr.start();
	}

	// kiem tra mang, cap nhat info.runOnline; tra ve true neu trang thai thay doi
	public boolean KiemTraOnlineOfflineServer(int flag) {
		boolean thayDoi = false;
		// While LoginActivity is syncing down, runOnline is left as it is and false is returned.
		if (LoginActivity.dangDongBoXuong == false) {
			boolean mang = false;
			// A nonzero flag uses the plain network check; flag 0 probes the server by fetching
			// the unread notice count, and any count of 0 or more counts as online.
			if (flag != 0) {
				mang = LoginActivity.checkNetwork(info, this);
			} else {
				// The count is kept in sothongbao as well; a negative value means the call failed,
				// and sothongbao starts at -1.
				if ((sothongbao = DaiDienKinhDoanh.ddkd_getThongBaoChuaDoc(info)) >= 0)
					mang = true;
			}
			// cap nhat
			boolean old = info.runOnline;
			info.runOnline = mang;

			if (old != mang)
				thayDoi = true;
		}

		return thayDoi;
	}

	/**
	 * First step of the start-of-day question chain. This method asks whether the rep still has
	 * questions to answer; TaiCauhoidaungay then fetches the surveys, TaiDanhsachcauhoiKS fetches
	 * the first survey's questions, and QuestionListActivity opens. The code-21 handler clears
	 * dangXuLy as soon as this returns, while the request is still pending.
	 */
	private void CheckHasCauHoiDauNgay()
	{
		dangXuLy = true;

		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("ddkd_fk", info.ddkdId);
		Log.d("MainActivity", "CheckHasCauHoiDauNgay: ddkd_fk " + info.ddkdId);
		MyAsyncTask asyn = new MyAsyncTask(info, data, "HasCauHoiDauNgay", true, MainActivity.this);
		asyn.setOnResultsListener(new GetResponse() {
			@Override
			public void getData(String data, boolean success) {
				Log.d("Response", "----------" + data);
				if (success) {
					try {
						JSONArray arrJson = new JSONArray(data);
						// RESULT "0" means the start-of-day questions are not yet answered; the
						// "lan" value is kept for the question screen before the download starts.
						if (arrJson.getJSONObject(0).getString("RESULT").equals("0")) {
							QuestionListFragment.solan = arrJson.getJSONObject(0).getInt("lan");
							TaiCauhoidaungay();
						}
						else {
							Model.ThongBao(MainActivity.this, "Thông báo", "Bạn đã trả lời câu hỏi đầu ngày!");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		asyn.execute();
	}

	/**
	 * Second step: fetches the start-of-day surveys for the rep and keeps them in cauhoiList1. Any
	 * exception while handling the reply is swallowed.
	 */
	protected void TaiCauhoidaungay() {
		dangXuLy = true;
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("ddkdId", info.ddkdId);

		MyAsyncTask asyn = new MyAsyncTask(info, data, "Cauhoi_getCauhoiDaungay", true, MainActivity.this);
		asyn.setOnResultsListener(new GetResponse() {

			@Override
			public void getData(String data, boolean success) {

				try {
					Log.d("Response", "----------" + data);
					if (success) {
						cauhoiList1 = null;
						cauhoiList1 = KhaoSat.getCauhoiDaungay(data);
						// An empty survey list marks the questions as answered, so a day with no
						// questions does not block later steps.
						if (cauhoiList1.length <= 0) {
							MainInfo.DATRALOICAUHOI = true;
							Model.ThongBao(MainActivity.this, "Thông Báo", "Không có câu hỏi đầu ngày!");
							dangXuLy = false;
						} 
						else {
							// Only the first survey is used; its id is parsed as an int here, and
							// the same id is sent as ksId in the next request.
							QuestionListFragment.khaosat_fk = Integer.valueOf(cauhoiList1[0].getId());
							TaiDanhsachcauhoiKS();
						}
					}
				} 
				catch (Exception ex) {
				}
			}

		});
		asyn.execute();
	}

	/**
	 * Third step: fetches the questions of the first survey and hands them to the question screen.
	 */
	private void TaiDanhsachcauhoiKS() {
		dangXuLy = true;
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		// This relies on cauhoiList1 having been filled with at least one entry by
		// TaiCauhoidaungay.
		data.put("ksId", cauhoiList1[0].getId());
		MyAsyncTask asyn = new MyAsyncTask(info, data, "KhaoSat_GetCauHoiList", true, MainActivity.this);
		asyn.setOnResultsListener(new GetResponse() {

			@Override
			public void getData(String data, boolean success) {

				try {

					Log.d("KhaoSat_GetCauHoiList", "----------" + data);
					if (success) {

						// This static overload parses the reply MyAsyncTask already fetched; a
						// null result means no screen opens.
						cauhoiList = KhaoSatCauHoi.getList(data);
						if (cauhoiList != null) {

							// The list is handed over through a static field, not the Intent; only
							// info goes as an extra.
							QuestionListFragment.cauhoiList = cauhoiList;
							Intent i = new Intent(MainActivity.this, QuestionListActivity.class);
							i.putExtra("info", info);
							MainActivity.this.startActivity(i);

						}

					}
				} catch (Exception ex) {
				}
			}

		});
		asyn.execute();
	}

	
	/**
	 * Saves the session object, the route and customer lists, the remembered route id and the
	 * current customer code; onCreate restores them when the activity is recreated.
	 */
	@Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The static lists are wrapped in these holder types before they are stored in the bundle.
        TuyenBanHangList tbhL = new TuyenBanHangList(tbhList);
        KhachHangList    khL = new KhachHangList(khList);
        savedInstanceState.putSerializable("info", info);
        savedInstanceState.putSerializable("tbhL", tbhL);
        savedInstanceState.putSerializable("khL", khL);
        savedInstanceState.putString("tbhId", tbhId); 
        savedInstanceState.putString("khId", info.khId); 
        
        // A fixed marker that onCreate only logs back.
        savedInstanceState.putString("message", "abcd");
        Log.d("MainActivity","info.runonline="+ info.runOnline);
    }

	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);

        // This rewrites the bundle from the current static fields and reads nothing back from it,
        // so the statics keep their in-memory values.
        TuyenBanHangList tbhL = new TuyenBanHangList(tbhList);
        KhachHangList    khL = new KhachHangList(khList);

        savedInstanceState.putSerializable("info", info);
        savedInstanceState.putSerializable("tbhL", tbhL);
        savedInstanceState.putSerializable("khL", khL);
        savedInstanceState.putString("tbhId", tbhId); 
        savedInstanceState.putString("khId", info.khId); 
        
        savedInstanceState.putString("message", "abcd");
        Log.d("","info.runonline="+ info.runOnline);
   
    }    

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		Log.d("MainActivity.onCreate", "running!");
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.main);

		/* Get info */
		try
		{
			// The launching intent must carry a serializable "info" extra; if it has no extras the
			// call throws, the exception is only logged and info keeps whatever value the static
			// field already held.
			info = (MainInfo) this.getIntent().getExtras().getSerializable("info");

		}
		catch (Exception e)
		{
			Log.d("MainActivity.onCreate", "Exception Message = " + e.getMessage());
		}
		// On recreation the saved bundle wins over the intent: info, the route and customer lists
		// and both selected ids are restored from it. The "tbhL" and "khL" entries must be
		// present, since their fields are read without a null check.
		if (icicle != null)
		{
			Log.d("MainActivity.onCreate", "savedInstanceState");
			info = (MainInfo) icicle.getSerializable("info");


			TuyenBanHangList tbhL = (TuyenBanHangList) icicle.getSerializable("tbhL");
			KhachHangList khL = (KhachHangList) icicle.getSerializable("khL");

			khList = khL.khList;

			Log.d("MainActivity.onCreate", "khList.szie=" + khList.size());

			tbhList = tbhL.tbhList;

			Log.d("MainActivity.onCreate", "tbhList=" + tbhList.size());

			khId = icicle.getString("khId");
			Log.d("MainActivity.onCreate", "khId=" + khId);

			tbhId = icicle.getString("tbhId");
			Log.d("MainActivity.onCreate", "tbhId=" + tbhId);

			Log.d("MainActivity.onCreate", "message=" + icicle.getString("message"));
			Log.d("MainActivity.onCreate", "runonline=" + info.runOnline);

			// Marks this instance as rebuilt from saved state rather than freshly opened.
			isReset = true;

			Log.d("MainActivity.onCreate", "isReset=" + isReset);
		}
		/* Test info */
		if (info == null)
		{
			Log.d("Mainactivity", "Chết ngắt");
			// Without a session object the whole process ends instead of showing the menu.
			System.exit(0);
		}

		// dangXuLy and daKhoiTao are static, so they outlive the activity; they are reset here so
		// a flag left true by a previous instance cannot block every button.
		dangXuLy = false;
		daKhoiTao = false;
		/* Event Listen for execute */
		titleView = (TextView) findViewById(R.id.textTitle);
		// Tapping the title lets the user switch distributor through chonlainpp, guarded by the
		// same busy flag.
		titleView.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				// dangXuLy is the single busy guard shared by the menu handlers: a second tap is
				// ignored while it is true. Whoever sets it must clear it on every exit path, or
				// the menu stays locked until the next onCreate.
				if (dangXuLy)
					return;
				dangXuLy = true;
				chonlainpp();

			}
		});
		// distanceKH must be found before capnhatViengTham or setThongTinViengTham can run.
		distanceKH = (TextView) findViewById(R.id.distanceKH);

		// Control on main menu
		tuyenbanhangSpinner = (Spinner) findViewById(R.id.spinnerTbh);

		// These guards only matter when the fields already hold a value; on a fresh instance they
		// are always null, so the lists are created here.
		if (khArr == null)
			khArr = new ArrayList<String>();

		if (tbhArr == null)
			tbhArr = new ArrayList<String>();

		if (khMaList == null)
			khMaList = new ArrayList<String>();

		imgXdtdKh = (LinearLayout) this.findViewById(R.id.imgXdtdKh);
		imgViengTham = (LinearLayout) this.findViewById(R.id.imgViengTham);
		imgRoiDi = (LinearLayout) this.findViewById(R.id.imgRoiDi);

		imgNhaPhanPhoi = (LinearLayout) this.findViewById(R.id.imgNhaPhanPhoi);
		btnRemoveSanPham = (ImageButton) this.findViewById(R.id.btnRemoveSanPham);


		// The three visit buttons are created through Model.newButtonWithImage with their view ids
		// and icons; UpdateButtonState later enables them according to the customer's state.
		imageViewXDTD = Model.newButtonWithImage(this, imageViewXDTD, R.id.ImageViewXdtdKh, R.drawable.flag);
		imageViewviengtham = Model.newButtonWithImage(this, imageViewviengtham, R.id.ImageViewViengTham,
								R.drawable.viengtham);
		imageViewroidi = Model.newButtonWithImage(this, imageViewroidi, R.id.ImageViewRoiDi, R.drawable.exit);

		// Menu
		imgBanHang = (LinearLayout) this.findViewById(R.id.imgBanHang);
		imgKiemKho = (LinearLayout) this.findViewById(R.id.imgKiemKho);
		imgXemDuLieu = (LinearLayout) this.findViewById(R.id.imgXemDuLieu);
		imgChupAnh = (LinearLayout) this.findViewById(R.id.imgChupAnhKH);
		imgGhichu = (LinearLayout) this.findViewById(R.id.imgGhichu);
		imgTrahang = (LinearLayout) this.findViewById(R.id.imgTrahang);
		imgcauhoidn = (LinearLayout) this.findViewById(R.id.imgcauhoidn);
		imgLoadTuyen = (LinearLayout) this.findViewById(R.id.imgLoadTuyen);
		imgKhachHang = (LinearLayout) this.findViewById(R.id.imgKhachHang); // kh
		imgSinhNhat = (LinearLayout) this.findViewById(R.id.imgSinhNhat);
		imgBaoCao = (LinearLayout) this.findViewById(R.id.imgBaoCao);
		imgCtkm = (LinearLayout) this.findViewById(R.id.imgCtkm);
		imgDangKyTBKM = (LinearLayout) this.findViewById(R.id.imgDangKyTBKM);
		imgKhaoSat = (LinearLayout) this.findViewById(R.id.imgKhaoSat); // khaosat
		imgCatalog = (LinearLayout) this.findViewById(R.id.imgCatalog);
		// Some entries call KiemTraOnlineOffline without touching dangXuLy, so they are not
		// protected against double taps by this guard.
		imgKhaoSat.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				// Surveys run as action code 20 after the connection probe.
				KiemTraOnlineOffline(20);
			}
		});
		imgThongBao = (LinearLayout) this.findViewById(R.id.imgThongBao);
		viewmap = (LinearLayout) this.findViewById(R.id.viewmap);
		ImageViewThongBao = (ImageView) findViewById(R.id.ImageViewThongBao);

		imgcauhoidn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				// Start-of-day questions run as action code 21.
				KiemTraOnlineOffline(21);
			}
		});

		viewmap.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent k = new Intent(getApplicationContext(), viewmap.class);
				// Without a GPS fix the tap does nothing. info.currentKh is read without a null
				// check, so a customer must be selected before this view is tapped.
				if (LoginActivity.gpsLocation != null)
				{
					String data = LoginActivity.gpsLocation.getLatitude() + "," + LoginActivity.gpsLocation.getLongitude();
					String data2 = info.currentKh.lat + "," + info.currentKh.lon;
					k.putExtra("vitricuaDdkd", data);
					k.putExtra("vitricuaKh", data2);
					Log.e("xxx vi tri đkd",
							LoginActivity.gpsLocation.getLatitude() + "," + LoginActivity.gpsLocation.getLongitude());
					// Kiem tra khach hang
					Log.e("xxxvi trikahc", info.currentKh.lat + "," + info.currentKh.lon);
					startActivity(k);
				}
			}
		});
		imgDangKyTBKM.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				if (dangXuLy)
					return;
				dangXuLy = true;
				// ChuongtrinhTb runs directly, without the connection probe; on success it leads
				// to the display-photo flow through CheckViTri(1).
				ChuongtrinhTb();
			}
		});
		imgThongBao.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				// Notices run as action code 19.
				KiemTraOnlineOffline(19);
			}
		});

		// Starts the 5-minute position upload. capNhatOnlineOffline has an empty body.
		capNhatToaDoServer();
		capNhatOnlineOffline();
		imgGhichu.setOnClickListener(new OnClickListener()
		{
			@SuppressWarnings("deprecation")
			public void onClick(View arg0)
			{
				// Customer feedback runs as action code 16.
				KiemTraOnlineOffline(16);
			}
		});
		imgTrahang.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				// Returns by product run as action code 17.
				KiemTraOnlineOffline(17);
			}
		});

		// Event Listene for
		// click
		imageViewXDTD.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{

				if (dangXuLy)
					return;

				dangXuLy = true;
				// Locate, visit and leave map to codes 1, 2 and 3. Each tap is ignored while
				// another action holds dangXuLy.
				KiemTraOnlineOffline(1);
			}
		});
		imageViewviengtham.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				if (dangXuLy)
					return;
				dangXuLy = true;

				KiemTraOnlineOffline(2);
			}
		});
		imageViewroidi.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				if (dangXuLy)
					return;
				dangXuLy = true;

				KiemTraOnlineOffline(3);
			}
		});

		imgNhaPhanPhoi.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				// Checks run in this order: fake-GPS rejection, then online mode, then the busy
				// guard, so a rejected tap never leaves dangXuLy set.
				if (!Model.CheckFakeGPS(MainActivity.this, info))
					return;
				if (checkRunOnline() == false)
					return;

				if (dangXuLy)
					return;

				dangXuLy = true;


				NhapTonKho();
				// Cleared right after NhapTonKho returns, so that call must finish its work, or
				// hand it off, before control comes back here.
				dangXuLy = false;
			}
		});
		imgBanHang.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				if (dangXuLy)
					return;
				dangXuLy = true;
				// Order entry runs as action code 4.
				KiemTraOnlineOffline(4);
			}
		});
		imgKiemKho.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (checkRunOnline() == false)
					return;

				if (dangXuLy)
					return;
				dangXuLy = true;

				// daChonKhachHang returns false while dangXuLy is already true; the menu stays
				// locked after that path.
				if (daChonKhachHang() == false)
					return;

				// An empty partner list shows an error instead of an empty chooser and releases
				// the busy flag itself.
				if (info.nppList.size() > 0)
				{
					CharSequence[] cc = new CharSequence[info.nppList.size()];

					for (int i = 0; i < info.nppList.size(); i++)
					{
						cc[i] = info.nppList.get(i).getTen();
					}
					AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
					dialog.setTitle("Chọn Đối tác/ Chi nhánh:");


					// lắng nghe sự lựa chọn
					dialog.setNegativeButton("Về màn hình chính", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dangXuLy = false;
						}
					});
					// The dialog starts with no item checked (-1), so a choice is only made by an
					// explicit tap; that tap stores both the id and the object of the chosen entry
					// before the next screen opens.
					dialog.setSingleChoiceItems(cc, -1, new DialogInterface.OnClickListener()
					{
						// lắng nghe sự kiện
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// which là chỉ số của sự lựa chọn
							info.nppId = info.nppList.get(which).getId();
							info.npp = info.nppList.get(which);

							Intent intent = new Intent(MainActivity.this, Activity_Tonkhocuahieu.class);
							intent.putExtra("runOnline", info.runOnline);

							intent.putExtra("info", info);
							intent.putExtra("khId", info.khId);
							startActivity(intent);
							dangXuLy = false;
						}
					});


					dialog.show();
				}
				else
				{
					dangXuLy = false;
					Model.ThongBao(MainActivity.this, "Lỗi", "Không thể lấy thông tin đối tác/ chi nhánh");
				}
			}
		});
		imgChupAnh.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (dangXuLy)
					return;
				dangXuLy = true;
				// The customer photo runs as action code 6.
				KiemTraOnlineOffline(6);

			}
		});
		imgXemDuLieu.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{

				// The three data views map to action codes 7 (orders of the day), 18 (returns of
				// the day) and 8 (purchase history).
				final CharSequence[] cc = new CharSequence[] { "Đơn Hàng Bán Trong Ngày", "Đơn Hàng Trả Trong Ngày", "BC Lịch Sử Bán Hàng" };
				AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
				dialog.setTitle("Xem Dữ Liệu");


				// lắng nghe sự lựa chọn
				dialog.setNegativeButton("Về màn hình chính", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dangXuLy = false;
					}
				});
				dialog.setSingleChoiceItems(cc, -1, new DialogInterface.OnClickListener()
				{
					// lắng nghe sự kiện
					public void onClick(DialogInterface dialog, int which)
					{
						// which là chỉ số của sự lựa chọn
						switch (which)
						{
							case 0:
							{
								// The outer tap never set dangXuLy, so this guard only blocks when
								// some other action is still running.
								if (dangXuLy)
									return;

								dangXuLy = true;
								KiemTraOnlineOffline(7);

							}
							break;
							case 1:
							{
								if (dangXuLy)
									return;
								dangXuLy = true;
								KiemTraOnlineOffline(18);
							}
							break;
							case 2:
								if (dangXuLy)
									return;

								dangXuLy = true;
								KiemTraOnlineOffline(8);
								break;
							default:
								break;
						}

					}
				});


				dialog.show();

			}
		});
		imgSinhNhat.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Reloads the birthday lists and shows them; the same load also runs once at the
				// end of onCreate.
				TaiKHSN("");

			}
		});
		imgKhachHang.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{


				// Customer management: the first entry runs ToaDoKhachHang and the second opens
				// the customer search screen.
				final CharSequence[] cc = new CharSequence[] { "Tọa độ KH", "Tìm kiếm khách hàng" };
				AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
				dialog.setTitle("Quản lý khách hàng");


				// lắng nghe sự lựa chọn
				dialog.setNegativeButton("Về màn hình chính", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dangXuLy = false;
					}
				});
				dialog.setSingleChoiceItems(cc, -1, new DialogInterface.OnClickListener()
				{
					// lắng nghe sự kiện
					public void onClick(DialogInterface dialog, int which)
					{
						// which là chỉ số của sự lựa chọn

						if (which == 0)
						{
							if (dangXuLy)
								return;

							dangXuLy = true;
							ToaDoKhachHang();
						}
						if (which == 1)
						{
							if (dangXuLy)
								return;
							dangXuLy = true;
							Intent intent = new Intent(MainActivity.this, TimKiemKhachHangActivity.class);
							intent.putExtra("info", info);
							startActivity(intent);
						}

					}
				});


				dialog.show();

			}
		});

		imgCtkm.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				if (dangXuLy)
					return;
				dangXuLy = true;
				// Promotions run as action code 13.
				KiemTraOnlineOffline(13);
			}
		});

		imgBaoCao.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				if (dangXuLy)
					return;
				dangXuLy = true;

				// Reports need a live connection; in offline mode the flag is released at once and
				// a message is shown.
				if (info.runOnline == true)
				{
					BaoCao();
				}
				else
				{
					dangXuLy = false;
					Model.ThongBao(MainActivity.this, "Thông báo", "Báo cáo chỉ xem được ở chế độ online");
				}
				Log.d("Mainnnnnn", "BCaooooooo");
			}
		});
		imgLoadTuyen.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{

				// The route list is cleared only after the busy check, so an ignored tap leaves
				// it intact.
				if (dangXuLy)
					return;
				dangXuLy = true;
				tbhList.clear();
				TaiThongTinKhachHang("");

			}
		});


		btnSync = (Button) findViewById(R.id.btnSync);
		// Icon rule: offline always shows the offline image; online shows the syncing image while
		// LoginActivity.dangDongBoXuong is true, otherwise the done image.
		btnSync.setBackgroundResource(info.runOnline
						? (LoginActivity.dangDongBoXuong ? R.drawable.sync : R.drawable.syncdone) : R.drawable.offline);

		chuGiaiBtn = (Button) findViewById(R.id.btnChuGiai);

		chuGiaiBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Entries: notes screen, password change and log out. Index 2, log out, ends the
				// process.
				CharSequence[] cc = new CharSequence[] { "Xem Chú Giải", "Thay Đổi Mật Khẩu", "Đăng Xuất" };
				AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
				dialog.setTitle("Menu");

				DialogInterface.OnClickListener xulysuKien = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{

						if (which == 0)
						{
							if (dangXuLy)
								return;
							dangXuLy = true;
							Intent intent = new Intent(MainActivity.this, GhiChuActivity.class);
							intent.putExtra("info", info);
							startActivity(intent);
							dangXuLy = false;
						}
						else if (which == 1)
						{
							if (dangXuLy)
								return;
							dangXuLy = true;
							Intent intent = new Intent(MainActivity.this, ThayDoiMatKhauActivity.class);
							intent.putExtra("info", info);
							startActivity(intent);
							dangXuLy = false;
						}
						else
						{
							// Log out ends the whole process instead of just finishing this
							// activity.
							System.exit(0);
						}

					}
				};

				// lắng nghe sự lựa chọn
				dialog.setNegativeButton("Về màn hình chính", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dangXuLy = false;
					}
				});
				dialog.setSingleChoiceItems(cc, -1, xulysuKien);

				dialog.show();
			}

		});

		// Created before the catalog tile gets its listener, so the download task always has a
		// list to fill.
		Catalogs = new ArrayList<Catalog>();
		imgCatalog.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				// Each tap starts a new catalog refresh, which ends by opening the catalog dialog.
				new DownloadCatalog_AsyncTask().execute("");
			}
		});



		// Assumes info.nppList has at least one entry; an empty list throws here during startup.
		Log.d("MainActivty test",
						"tennpp  " + info.nppList.get(0).getTen() + info.nppList.get(0).getId() + "--" + info.nppId);
		// initConf must run before the catalog features are used, because it creates connectUtils.
		initConf();
		InitFolderPDF();
		// Startup order: configuration and the PDF folder first, then customer data and the check
		// with code 21. daKhoiTao is set only after these calls, so code that checks it can tell
		// startup calls from later taps.
		TaiThongTinKhachHang("");

		KiemTraOnlineOffline(21);
		daKhoiTao = true;
		// BackgroundService's last fix (mLastLocation) serves as a fallback position for several
		// actions below.
		startService(new Intent(this, BackgroundService.class));

		// khoi tao canh bao GPS
		LoginActivity.BatCheckGPS(this);
		// Birthday customers are loaded at startup too, so the birthday dialog can appear right
		// after the menu.
		TaiKHSN("");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The silent probe (code 0) runs each time the screen becomes visible; it also refreshes
		// the unread notice count.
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
		if (MainActivity.checkViengThamTimer != null) {
			MainActivity.checkViengThamTimer.cancel();
			MainActivity.checkViengThamTimer = null;
		}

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
			// connectUtils is created before the file is opened, so it exists even when conf.inf
			// is missing.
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
		// Catalog files live in Model.getCatalogPath(); DownloadFileFromURL writes there and
		// DownloadCatalog_AsyncTask lists the folder.
		File sdDir = new File(Model.getCatalogPath());
		if (!sdDir.exists()) {
			sdDir.mkdir();
			if (!sdDir.mkdirs()) {
				Log.d("App", "failed to create directory");
			}
		}
	}

	/**
	 * Starts the 5-minute position upload. Each time the timer finishes, it sends either the
	 * current fix from LoginActivity.ddkdLocation or "-1" coordinates, then restarts itself.
	 */
	public void capNhatToaDoServer() {
		// The interval equals the total time, so onTick does no work. Restarting in onFinish turns
		// this one-shot timer into a repeating send every 5 minutes (300000 ms).
		MainActivity.checkToaDoTimer = new CountDownTimer(checkToaDoTimerInteval,
				checkToaDoTimerInteval) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// BatCheckGPS is called on every cycle before LoginActivity.locationManager is
				// read.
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

							MainActivity.this.ddkdLocationTask = new DDKDLocation_AsyncTask(
									0);
							MainActivity.this.ddkdLocationTask.execute();
						}
					} catch (Exception ex) {

					}
				} else {
					// With GPS off or no fix, "-1" is sent for both coordinates instead of a
					// position.
					MainActivity.info.ddkdLat = "-1";
					MainActivity.info.ddkdLon = "-1";

					MainActivity.this.ddkdLocationTask = new DDKDLocation_AsyncTask(0);
					MainActivity.this.ddkdLocationTask.execute();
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
				// Message 0 is posted even when offline, so uiCallbackKHSN always runs and
				// releases the busy flag.
				uiCallbackKHSN.sendEmptyMessage(0);
				Looper.loop();
			}
		}.start();

	}

	/**
	 * Offline, khListSN is emptied but the four buckets keep what they held, so uiCallbackKHSN
	 * decides from the previous contents.
	 */
	private void loadKHSN() {
		khListSN.clear();
		if (MainActivity.info.runOnline) {
			TaiThongTinHKSinhNhat();
		}
	}

	/**
	 * Static helper that calls the getKhachHangListSN service through
	 * Model.getDataTableFromService and turns each returned row into a KhachHang, reading fields
	 * by their property names.
	 */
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

					// Property names here must match the service reply exactly; getProperty with
					// an unknown name throws, which ends the whole loop.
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

					// DACHUPANH "1" marks a customer who has already been photographed.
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

	/**
	 * Fetches the birthday customers and sorts them into the four buckets. It runs on the TaiKHSN
	 * worker thread.
	 */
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
				// The label shows the name and the code separated by " -- ".
				khsn.setName(" " + khachHang.getTenKh() + " -- "
						+ khachHang.getMaKh());
				// ngay is the day number used for bucketing, and ngaysinh is the full birth date
				// whose month is compared below.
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
									.getCurrentMonth() % 12 + 1){
						// The next month wraps with % 12 + 1: in month 12 it is 1, and in month 3
						// it is 4.
						khsns4.add(khsn);
					}else {
						khsns3.add(khsn);
					}
				} catch (Exception e) {
					// An unparsable date stops only that row: the message is raised and the loop
					// goes on with the next customer.
					Model.ThongBao(MainActivity.this, "Thông báo",
							"Lỗi định dạng ngày sinh, vui lòng thử lại!");
				}

			}

		}
	}

	/**
	 * Builds the birthday dialog with one list per bucket, each with its own adapter. Each list is
	 * expanded to the full height of its rows, so the dialog scrolls as a whole.
	 */
	private void showDialogKHSN() {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = getLayoutInflater();
		View convertView = inflater.inflate(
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

		// New adapters are made each time the dialog is shown, bound directly to the bucket lists.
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

		// The back button is the only way out, because the dialog is made not cancelable below.
		btn_back2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Row taps on the first list are accepted but do nothing.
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
		// The width spec comes from the list's current width with mode UNSPECIFIED, so rows are
		// measured at their natural size.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				View.MeasureSpec.UNSPECIFIED);
		View view = null;
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Passing the previous row as convertView reuses one view for measuring every row.
			view = listAdapter.getView(i, view, listView);
			if (i == 0)
				view.setLayoutParams(new ViewGroup.LayoutParams(widthSpec,
						(ViewGroup.LayoutParams.WRAP_CONTENT)));
			view.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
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

		// MessageIdText is not read. A fresh start always ends in the server load below.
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

		// Loads the routes using ddkdId and nppId. On a non-empty reply VeTBH draws the spinner,
		// whose selection starts the customer load; that load is what releases dangXuLy.
		MainActivity.dangXuLy = true;
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("ddkdId", MainActivity.info.ddkdId);
		params.put("nppId", MainActivity.info.nppId);

		MyAsyncTask task = new MyAsyncTask(MainActivity.info, params,
				"getTuyenBanHangList", true, this);
		task.setOnResultsListener(new GetResponse() {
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
		task.execute();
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
		menu.add(Menu.FIRST, 2, 2, "Xác định tọa độ").setIcon(
				R.drawable.friend);
		menu.add(Menu.FIRST, 3, 3, "Lịch sử mua hàng").setIcon(
				R.drawable.info);
		menu.add(Menu.FIRST, 4, 4, "Cấu hình hệ thống").setIcon(
				R.drawable.cauhinh);
		SubMenu taiSubMenu = menu.addSubMenu(Menu.FIRST, 5, 5,
				"Tùy chọn");
		taiSubMenu.setIcon(R.drawable.adminsupport);
		taiSubMenu.add(6, 6, 6, "Thực đạt & chỉ tiêu");
		taiSubMenu.add(7, 7, 7, "Doanh số theo tuyến");
		taiSubMenu.add(8, 8, 8, "Cập nhật tuyến khách hàng");
		taiSubMenu.add(9, 9, 9, "Đơn hàng nhập trong ngày");
		taiSubMenu.add(10, 10, 10, "Tạo mới khách hàng");
		taiSubMenu.add(11, 11, 11, "Audit");
		return true;
	}

	// Items 2, 3, 8 and 9 run through KiemTraOnlineOffline with the flag of the same job on the
	// main screen, 10 creates a customer, 7 loads the route sales first, and 4, 6 and 11 open
	// their screen.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Class<?> screen = null;
		int flag = 0;
		switch (item.getItemId()) {
		case 2: flag = 1; break;
		case 3: flag = 8; break;
		case 4: screen = SettingActivity.class; break;
		case 6: screen = BaoCaoThucDatChiTieuSRActivity.class; break;
		// Route sales skip the busy flag and load directly.
		case 7: TaiDoanhSoTuyen(); return true;
		case 8: flag = 10; break;
		case 9: flag = 7; break;
		case 10: break;
		case 11: screen = TestActivity.class; break;
		default: return super.onOptionsItemSelected(item);
		}
		if (screen != null) {
			Intent intent = new Intent(this, screen);
			intent.putExtra("info", info);
			startActivity(intent);
			return true;
		}
		// Screens opened directly above skip the busy flag; only the action codes and item 10
		// respect it.
		if (dangXuLy)
			return true;
		dangXuLy = true;
		if (flag == 0)
			TaoMoiKhachHang();
		else
			KiemTraOnlineOffline(flag);
		return true;
	}

	/** Fills dstbhList off the main thread, then opens DoanhSoTuyenActivity on it. */
	private void TaiDoanhSoTuyen() {
		// dstbhList is cleared on the UI thread before the worker fills it.
		dstbhList.clear();
		Model.showDialog(this, "Xử lý...", "Tải doanh số theo tuyến...", true);
		new Thread() {
			public void run() {
				// getDoanhSo returns whether the load worked; true maps to what 0 and false to
				// what 1.
				uiTaiDoanhSoTuyenCallback.sendEmptyMessage(Tuyenbanhang.getDoanhSo(info, dstbhList) ? 0 : 1);
			}
		}.start();
	}

	/** what 0: the route sales loaded; 1: the call failed. */
	private Handler uiTaiDoanhSoTuyenCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Model.closeDialog();
			if (msg.what != 0) {
				Model.ThongBao(MainActivity.this, "Thông Báo", "Có lỗi khi tải doanh số theo tuyến, vui lòng thử lại sau!");
				return;
			}
			Intent intent = new Intent(MainActivity.this, DoanhSoTuyenActivity.class);
			intent.putExtra("info", info);
			startActivity(intent);
		}
	};

	// Tai khach hang theo tuyen
	private void TaiThongTinKhachHang_TheoTuyen(String tbhId)
	{
		// dangXuLy is cleared only when the request succeeds; on failure or an exception it stays
		// true.
		dangXuLy = true;
		// A LinkedHashMap keeps insertion order, so any walk over params sees ddkdId, tbhId, nppId
		// in that order.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("ddkdId", info.ddkdId);
		params.put("tbhId", tbhId);
		params.put("nppId", info.nppId);
		Log.d("MainActivity", "TaiThongTinKhachHang_TheoTuyen: ddkdId "
				+ info.ddkdId + " tbhId " + tbhId + " nppId " + info.nppId);
		MyAsyncTask task = new MyAsyncTask(info, params, "getKhachHangList",
				true, MainActivity.this);

		task.setOnResultsListener(new GetResponse()
		{
			public void getData(String data, boolean isOk)
			{
				try
				{
					Log.d("Response", "----------" + data);
					if (isOk)
					{
						// khList is replaced with the server result; the autocomplete is rebuilt
						// only when the list is non-empty.
						khList = KhachHang.getKhList(data);
						if (khList != null && khList.size() > 0)
						{
							TaiThongTinKhachHang_TheoTuyen_autocomplete();
						}
						else
						{
							Model.ThongBao(MainActivity.this, "Thông Báo",
									"Không thể tải thông tin khách hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
						}
						dangXuLy = false;
						// Each successful load ends with a short toast naming the current
						// distributor.
						Toast.makeText(MainActivity.this,
								"Bạn đang đăng nhập vào:\n"
										+ info.npp.getTen(),
								Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
				}
			}
		});
		task.execute();
	}

	/**
	 * Binds the autocomplete and the clear button once, rebuilds the display strings from khList,
	 * reselects the remembered customer (or the first one), and updates the visit buttons.
	 */
	public void TaiThongTinKhachHang_TheoTuyen_autocomplete()
	{
		// Views and listeners are bound only once; later calls just refresh the lists and adapter.
		if (autoKH == null)
		{
			autoKH = (AutoCompleteTextView) findViewById(R.id.autoKH);
			autoKH.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id)
				{
					// Get the value from arraylist with its position.
					String selection = (String) parent
							.getItemAtPosition(position);
					// The clicked position refers to the filtered list, so it is mapped back to
					// the index in khArr, which matches khList one to one; an unmatched selection
					// falls back to the first customer.
					position = khArr.indexOf(selection);
					if (position < 0)
					{
						position = 0;
					}

					// Khong xac dinh lai toa do neu khach hang duoc chon khong
					// thay doi
					if (!info.khId.equals(khList.get(position).getMaKh()))
					{
						// Khach hang duoc chon co toa do la 0.0
						if (position != 0
								&& khList.get(position).lat == 0.0
								&& khList.get(position).lon == 0.0)
						{
							LoginActivity.TiepTucXacDinhToaDo(true);
						}
						else
						{
							LoginActivity.TiepTucXacDinhToaDo(false);
						}
						Log.d("Chon KH", "khList.get(position).getMaKh()= "
								+ khList.get(position).getMaKh());
						Log.d("Chon KH", "LAt= " + khList.get(position).lat);
						Log.d("Chon KH", "LON= " + khList.get(position).lon);
					}

					// info.currentKh, info.khId and the static khId are all set to the picked
					// customer. checkCTTB then asks the server how many display programs need
					// photos.
					info.currentKh = khList.get(position);
					info.khId = khList.get(position).getMaKh();
					khId = khList.get(position).getMaKh();
					checkCTTB(khId);
					// Colour rule for the text: red when davt is "1", blue when the customer has a
					// non-zero latitude, black otherwise. The text is bold for an on-route
					// customer (istuyen 1) and italic for others.
					int font_color = Color.BLACK;
					if (info.currentKh.davt.equals("1"))
					{
						font_color = Color.RED;
					}
					else
					{
						if (info.currentKh.lat != 0)
							font_color = Color.BLUE;
					}
					if (info.currentKh.istuyen == 1)
					{
						autoKH.setTypeface(null, Typeface.BOLD);
					}
					else
					{
						autoKH.setTypeface(null, Typeface.ITALIC);
					}
					// text hien tai duoc to mau theo font_color
					autoKH.setText(Model.setSpanString(font_color,
							autoKH.getText().toString(), 0, autoKH.getText()
									.toString().length()));
					UpdateButtonState();
					// UpdateButtonState runs before capnhatViengTham, which refreshes the distance
					// text at once and restarts the 10-second timer for the new customer.
					capnhatViengTham();

				}
			});

			btnRemoveSanPham.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Log.d("Mainactivty",
							"setOnClickListener khArr" + khArr.size());
					Log.d("Mainactivty",
							"setOnClickListener khList" + khList.size());
					try
					{
						autoKH.setText("");
						autoKH.requestFocus();
						// Setting a single space after clearing lets the adapter treat the field
						// as a filter on the space prefix, so the full list can show again; every
						// entry in khArr starts with a space.
						autoKH.setText(" ");
						autoKH.setSelection(autoKH.getText().length());
					}
					catch (Exception e)
					{
					}
				}
			});
		}

		Log.d("Mainactivity", "PositionVo dey");

		khMaList.clear();
		// khArr and khMaList are rebuilt in the same order as khList, so one index addresses all
		// three.
		khArr.clear();

		for (int i = 0; i < khList.size(); i++)
		{
			KhachHang kh = khList.get(i);
			if (i > 0)
			{
				// Index 0 is shown by name only; every other entry is "name -- phone -- code --
				// tanso", with a blank phone shown as a space so the separators stay aligned.
				khArr.add(" " + kh.getTenKh() + " -- "
						+ (kh.getSodienthoai().equals("") ? " " : kh
								.getSodienthoai()) + " -- " + kh.getMaKh()
						+ " -- " + kh.tanso);
			}
			else
			{
				khArr.add(" " + kh.getTenKh());
			}
			khMaList.add(khList.get(i).getMaKh());

		}

		// With an empty customer list nothing is selected, and the previous text stays in the box.
		if (khArr.size() > 0)
		{
			if (khAA == null)
			{
				khAA = new FilterWithSpaceAdapter<String>(this,
						R.layout.option_dropdown, khArr, khList);
				autoKH.setTextSize(16f);
				autoKH.setAdapter(khAA);
				autoKH.setDropDownWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			else
			{
				khAA.clear();
				khAA.addAll(khArr);
				// The adapter keeps its own reference to khList, which must be swapped along with
				// the strings or positions would point into the old route.
				khAA.khList = khList;
				autoKH.setAdapter(khAA);
			}

			// Chon lai vi tri khach hang da chon truoc do
			int position = -1;
			if (khId != null)
			{
				position = khMaList.indexOf(khId);
				// khId is consumed once here so the saved customer is reselected only on the first
				// reload after it was set.
				khId = "";
			}
			Log.d("Mainactivity", "Position " + position);
			// With no saved customer, or one no longer in this route, the first entry is selected;
			// after this the position is never negative, so the following check always passes.
			if (position < 0)
			{
				position = 0;
			}
			if (position >= 0)
			{
				// Khong xac dinh lai toa do neu khach hang duoc chon khong
				// thay doi
				if (!info.khId.equals(khList.get(position).getMaKh()))
				{
					// Khach hang duoc chon co toa do la 0.0
					if (position != 0 && khList.get(position).lat == 0.0
							&& khList.get(position).lon == 0.0)
					{
						LoginActivity.TiepTucXacDinhToaDo(true);
					}
					else
					{
						LoginActivity.TiepTucXacDinhToaDo(false);
					}
				}

				info.currentKh = khList.get(position);
				info.khId = khList.get(position).getMaKh();
				khId = khList.get(position).getMaKh();

				// force text in autotextview to be selected
				autoKH.setThreshold(100000);
				// The threshold is raised above any possible text length so this setText does not
				// pop up the suggestion dropdown, then restored to 1 so typing filters again.
				autoKH.setText(khArr.get(position));
				autoKH.setSelection(autoKH.getText().length());
				autoKH.setThreshold(1);

				// Unlike a manual pick, this automatic selection does not call checkCTTB or
				// restart the distance timer.
				UpdateButtonState();
			}
		}
		isReset = false;
	}

	// Kiem tra so chuong trinh can chup hinh cho khach hang
	public void checkCTTB(String khId)
	{
		// Sends only khId to checkChupHinhTBKH. A non-empty reply is shown as the number of
		// display programs that need photos for this customer.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("khId", khId);

		MyAsyncTask task = new MyAsyncTask(info, params,
				"checkChupHinhTBKH", false, MainActivity.this);
		task.setOnResultsListener(new GetResponse()
		{
			public void getData(String data, boolean isOk)
			{
				if (isOk && data.length() > 0)
				{
					Model.ThongBao(
							MainActivity.this,
							"Thông báo",
							"Số chương trình cần chụp hình cho khách hàng này:\n"
									+ data);
				}
			}
		});
		task.execute();
	}

	// Ve danh sach tuyen ban hang
	public void VeTBH()
	{
		// With a remembered tbhId the spinner returns to that route; otherwise to the route whose
		// current flag is "1". With neither, position 0 is used.
		tbhArr.clear();
		int currentPos = 0;
		if (tbhId != null && tbhId.length() > 0)
		{
			for (int i = 0; i < tbhList.size(); i++)
			{
				tbhArr.add(tbhList.get(i).getTen());
				// When several routes match, the last one wins; when none match, position 0 stays.
				if (tbhList.get(i).getId().equals(tbhId))
					currentPos = i;
			}
		}
		else
		{
			for (int i = 0; i < tbhList.size(); i++)
			{
				tbhArr.add(tbhList.get(i).getTen());
				if (tbhList.get(i).getCurrent().equals("1"))
					currentPos = i;
			}
		}
		// tbhId is cleared after use so a later redraw falls back to the current flag.
		tbhId = "";
		if (tbhAA == null)
		{
			Log.d("MainActivity.VeTBH", "tbhAA == null");
			Model.CustomSpinnerAdaptermain adapter = new Model.CustomSpinnerAdaptermain(
					this, tbhArr);
			tuyenbanhangSpinner.setAdapter(adapter);
			tuyenbanhangSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id)
						{
							Log.d("MainActivity.VeTBH", "selection");
							// tbhPos is kept for uiCallbackUpdate, which reloads this route's
							// customers after a successful visit.
							tbhPos = pos;
							tbhId = tbhList.get(pos).getId();
							TaiThongTinKhachHang_TheoTuyen(tbhId);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent)
						{
						}
					});
		}
		else
		{
			tbhAA.notifyDataSetChanged();
			Log.d("MainActivity.VeTBH", "notifyDataSetChanged");
			tuyenbanhangSpinner.setAdapter(tbhAA);
		}
		// Passing false selects without animation; the selection listener still loads customers
		// for that route.
		tuyenbanhangSpinner.setSelection(currentPos, false);
		Log.d("MainActivity.VeTBH ", "vexong");
	}

	/**
	 * Checks run in this order: fake GPS, online, customer chosen, start-of-day questions
	 * answered, GPS on, mock provider. Each failure ends the visit attempt, and a passing run
	 * sends the visit through CapNhatViTri(false).
	 */
	protected void ViengThamKhachHang()
	{
		// Kiem tra xem co sai toa do hay khong
		if (!Model.CheckFakeGPS(MainActivity.this, info))
			return;

		if (!checkRunOnline())
		{
			return;
		}

		// Khong cho phep vieng tham khi chua chon khach hang
		if (!daChonKhachHang())
		{
			return;
		}

		// When questions have not been answered yet, the check runs on a worker thread and the
		// visit resumes through the handler with message 2.
		if (!MainInfo.DATRALOICAUHOI)
		{
			daTraloiCauhoi();
			return;
		}

		if (!daBatGPS())
		{
			dangXuLy = false;
			return;
		}

		// Khong cho phep co toa do ao
		if (Model.isFromMockProvider())
		{
			Model.ThongBao(MainActivity.this, "Thông báo",
					"Vui lòng không dùng tọa độ ảo!");
			return;
		}

		// Position sources in priority order: the GPS fix from LoginActivity, then the background
		// service's last fix with its own provider name, then the network fix, which leaves
		// provider as "".
		Location mLastLocation = null;
		try
		{
			String provider = "";
			// Lay toa do tu GPS
			if (LoginActivity.gpsLocation != null)
			{
				mLastLocation = LoginActivity.gpsLocation;
				provider = "GPS";
			}
			else
			{
				// Neu k lay duoc toa do tu GPS thi lay toa do tu BKG service
				if (BackgroundService.mLastLocation != null)
				{
					mLastLocation = BackgroundService.mLastLocation;
					provider = mLastLocation.getProvider();
				}
				else
				{
					// Lay toa do tu network
					if (LoginActivity.networkLocation != null)
						mLastLocation = LoginActivity.networkLocation;
				}
			}

			if (mLastLocation != null)
			{
				// info.ddkd is rebuilt for each attempt with the rep, customer and position, and
				// updateLocation sends the visit through it.
				info.ddkd = new DaiDienKinhDoanh(info.ddkdId, info.khId,
						Double.toString(mLastLocation.getLatitude()),
						Double.toString(mLastLocation.getLongitude()),
						provider);
				info.address = Model.getAddress(MainActivity.this,
						mLastLocation.getLatitude(),
						mLastLocation.getLongitude());
				// false marks a visit; XacDinhToaDoKhachHang passes true to set the customer's
				// coordinates instead.
				CapNhatViTri(false);
				dangXuLy = false;
				return;
			}
		}
		catch (Exception e)
		{
		}

		Model.ThongBao(
				this,
				"Thông báo lỗi",
				"Không thể cập nhật được vị trí hiện tại. \n"
						+ "+ Vui lòng kiểm tra lại thiết lập GPS của bạn. \n"
						+ "+ Hoặc bạn có thể thử thay đổi vị trí đang đứng.");
		dangXuLy = false;
	}

	/**
	 * Kiem tra da tra loi cau hoi chua
	 */
	private void daTraloiCauhoi()
	{

		// The check runs on a worker thread and the busy flag is released at once. The result
		// comes back as message 2, which retries the visit only when the questions are answered.
		Model.showDialog(MainActivity.this, "Thông báo...",
				"Đang kiểm tra thông tin...", true);
		new Thread()
		{
			public void run()
			{
				KhaoSatCauHoi ch = new KhaoSatCauHoi();
				datraloicauhoi = ch.KiemtraDatraloiCauhoi(info);
				uiTaiDanhCauhoiCallback.sendEmptyMessage(2);
			}
		}.start();

		dangXuLy = false;
	}

	/**
	 * Kiem tra da tra loi cau hoi chua
	 */
	private void daTraloiCauhoiBH()
	{

		// Same check as daTraloiCauhoi, but message 3 resumes order entry instead of the visit.
		Model.showDialog(MainActivity.this, "Thông báo...",
				"Đang kiểm tra thông tin...", true);
		new Thread()
		{
			public void run()
			{
				KhaoSatCauHoi ch = new KhaoSatCauHoi();
				datraloicauhoi = ch.KiemtraDatraloiCauhoi(info);
				uiTaiDanhCauhoiCallback.sendEmptyMessage(3);
			}
		}.start();

		dangXuLy = false;
	}

	/**
	 * Same checks and position sources as the visit action, except the question check; a found fix
	 * leads to CapNhatViTri(true).
	 */
	protected void XacDinhToaDoKhachHang()
	{
		// Check fake GPS
		if (!Model.CheckFakeGPS(MainActivity.this, info))
			return;

		if (!checkRunOnline())
		{
			return;
		}

		// Khong cho phep xac dinh toa do khi chua chon khach hang
		if (!daChonKhachHang())
		{
			return;
		}

		if (!daBatGPS())
		{
			return;
		}

		// Khong cho phep co toa do ao
		if (Model.isFromMockProvider())
		{
			Model.ThongBao(MainActivity.this, "Thông báo",
					"Vui lòng không dùng tọa độ ảo!");
			return;
		}

		try
		{
			String provider = "";
			// Lay toa do tu GPS
			if (LoginActivity.gpsLocation != null)
			{
				// The fix goes into the location field rather than a local variable, because
				// uiCallbackUpdate reads it when the reply is "ok".
				location = LoginActivity.gpsLocation;
				provider = "GPS";
			}
			else
			{
				// Neu k lay duoc toa do tu GPS thi lay toa do tu BKG service
				if (BackgroundService.mLastLocation != null)
				{
					location = BackgroundService.mLastLocation;
					provider = location.getProvider();
				}
				else
				{
					// Lay toa do tu network
					if (LoginActivity.networkLocation != null)
						location = LoginActivity.networkLocation;
				}
			}

			if (location != null)
			{
				info.ddkd = new DaiDienKinhDoanh(info.ddkdId, info.khId,
						Double.toString(location.getLatitude()),
						Double.toString(location.getLongitude()),
						provider);
				info.address = Model.getAddress(MainActivity.this,
						location.getLatitude(),
						location.getLongitude());
				// true puts updateLocation in locate mode, which only checks whether the customer
				// already has coordinates.
				CapNhatViTri(true);
				dangXuLy = false;
				return;
			}
		}
		catch (Exception e)
		{
		}

		Model.ThongBao(
				this,
				"Thông báo lỗi",
				"Không thể cập nhật được vị trí hiện tại. \n"
						+ "+ Vui lòng kiểm tra lại thiết lập GPS của bạn. \n"
						+ "+ Hoặc bạn có thể thử thay đổi vị trí đang đứng.");
		dangXuLy = false;
	}

	private void CapNhatViTri(final boolean xacdinhvitri)
	{
		// uiCallbackUpdate closes this progress dialog when the worker's reply arrives.
		Model.showDialog(this, "Xử lý...",
				"Đang cập nhật vị trí, vui lòng chờ...", true);
		new Thread()
		{
			public void run()
			{
				// The worker thread gets its own Looper so code in updateLocation that needs one
				// can run off the UI thread; it is quit afterwards, so Looper.loop() returns.
				Looper.prepare();
				updateLocation(xacdinhvitri);
				uiCallbackUpdate.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

	public void UpdateButtonState()
	{
		Log.d("vodey", "vodey");
		// Worked cases: with no customer code, locate and visit are both false. Latitude 10.7 with
		// davt "0" enables visit only; latitude 0.0 with davt "0" enables locate only; davt "1"
		// enables leave only.
		Boolean TOADOKHACHHANG = false;
		Boolean TRANGTHAI_VIENGTHAM = false;
		if (info.khId != null && info.khId.trim().length() > 0)
		{
			// A latitude of exactly 0.0 is taken to mean the customer has no coordinates yet;
			// longitude is not checked here.
			if (info.currentKh.lat != 0.0)
			{
				// kh da dc xac dinh toa do thi cho vieng tham
				TOADOKHACHHANG = false;
				TRANGTHAI_VIENGTHAM = true;
			}
			else if (info.currentKh.lat == 0.0)
			{
				// kh chua co toa do thi cho xac dinh toa do
				TOADOKHACHHANG = true;
				TRANGTHAI_VIENGTHAM = false;
			}
		}

		boolean bChuaXacDinhTrangThaiViengTham = false;

		// When davt is "1" the customer is already being visited: both locate and visit are
		// disabled and only the leave button is enabled.
		bChuaXacDinhTrangThaiViengTham = info.currentKh.davt.equals("1") ? true
				: false;

		if (bChuaXacDinhTrangThaiViengTham)
		{
			TOADOKHACHHANG = false;
			TRANGTHAI_VIENGTHAM = false;
		}

		Log.d("Doi mau", "TOado = " + TOADOKHACHHANG);
		Log.d("Doi mau", "viengtham = " + TRANGTHAI_VIENGTHAM);

		// Xac nhat toa do khach hang
		imageViewXDTD.setEnabled(TOADOKHACHHANG);
		// setBackgroundBtn returns the button, and the field is reassigned with it, so later calls
		// use the returned instance.
		imageViewXDTD = Model.setBackgroundBtn(imageViewXDTD, R.drawable.flag);
		// Vieng tham khach hang
		imageViewviengtham.setEnabled(TRANGTHAI_VIENGTHAM);
		imageViewviengtham = Model.setBackgroundBtn(imageViewviengtham,
				R.drawable.viengtham);

		// Ket thuc phan xac nhan viec viang tham khach hang
		imageViewroidi.setEnabled(bChuaXacDinhTrangThaiViengTham);
		imageViewroidi = Model.setBackgroundBtn(imageViewroidi, R.drawable.exit);
	}

	/**
	 * With xacdinhTD true this only tests whether the customer already has coordinates (both lat
	 * and lon above zero); otherwise it records a visit and, on success, stops tracking and ends
	 * the visit.
	 */
	private void updateLocation(boolean xacdinhTD)
	{
		if (!info.runOnline)
		{
			// Offline, no server call is made, and this message becomes the handler's reply.
			result = "Chức năng này không chạy ở chế độ offline!";
			this.xacdinhTD = xacdinhTD;
		}
		else
		{
			Log.d("MainActivity", "updateLocation: xacdinhvitri = " + xacdinhTD);
			if (xacdinhTD)
			{
				// A zero or negative lat or lon counts as "not yet set", so points with a negative
				// latitude or longitude are always treated as unset.
				if (info.currentKh.lat > 0.0 && info.currentKh.lon > 0.0)
					result = "Khách hàng này đã được xác định tọa độ trước đây!Bạn cần liên hệ admin nếu muốn xác định lại tọa độ!";
				else
					result = "ok";
			}
			else if ((result = info.ddkd.ViengThamKhachHang(info)).contains("Viếng thăm thành công!"))
			{
				// A successful visit stops the login screen's coordinate tracking and the
				// 10-second distance refresh.
				LoginActivity.DungXacDinhToaDo();
				stopViengTham();
			}
			this.xacdinhTD = xacdinhTD;
		}
	}

	private void compareLocation()
	{
		// Photo checks need the server. Offline the reply is a fixed notice, which
		// uiCallbackCheckPos shows as an error.
		if (!info.runOnline)
			resultcheck_ch = "Chức năng này không chạy ở chế độ offline!";
		else
			resultcheck_ch = info.ddkd.CheckLocationChupHinh(info);
	}

	private void checkToaDo(boolean laDonHang)
	{
		// The server message is emptied first, so a message from an earlier check is not shown
		// after this one.
		info.ktToadoKhMessage = "";
		if (info.runOnline)
			checkToaDoThat(laDonHang);
		else
			checkToaDoTest(laDonHang);
	}

	private void checkToaDoTest(boolean laDonHang)
	{
		// Offline, the coordinate check always passes.
		ktToaDoKh = 1;
	}

	private void checkToaDoThat(boolean laDonHang)
	{
		// When coordinate tracking has already been stopped, or offline, the check is skipped and
		// treated as passed (ktToaDoKh = 1).
		if (!LoginActivity.dungXDTD && info.runOnline)
		{
			Location location = null;
			String provider;
			// A GPS fix is preferred over a network fix; the provider name is sent with the check
			// so the server sees which source was used.
			if (LoginActivity.gpsLocation != null)
			{
				location = LoginActivity.gpsLocation;
				provider = "GPS";
			}
			else if (LoginActivity.networkLocation != null)
			{
				location = LoginActivity.networkLocation;
				provider = "Network";
			}
			else
				provider = "";

			if (location != null)
			{
				String lat = Double.toString(location.getLatitude());
				String lon = Double.toString(location.getLongitude());
				Log.d("MainActivity", "checkToaDo: lat = " + lat + ", long = " + lon);
				// A throwaway KhachHang carrying only the customer code is used to call the server
				// check. Worked: 150 m from the stored point gives 1 with no server call, while
				// 350 m asks the server.
				info.khach_hang = new KhachHang();
				info.khach_hang.setMaKh(info.khId);

				// XA HON 200M THI KIEM TRA TOA DO QUA SERVER
				if (Model.getDistance(location.getLatitude(), location.getLongitude(), info.currentKh.lat, info.currentKh.lon) > 200.0)
					ktToaDoKh = info.khach_hang.checkToaDo(info, lat, lon, laDonHang, provider);
				else
					ktToaDoKh = 1;

				// A passed check stops further coordinate tracking, so later checks in this
				// session take the early pass branch.
				if (ktToaDoKh == 1)
					LoginActivity.DungXacDinhToaDo();
				return;
			}

			// -2 means no fix from either source; the message is stored for the caller to show.
			ktToadoKhMessage = "Không thể cập nhật được vị trí hiện tại. \n+ Vui lòng kiểm tra lại thiết lập GPS của bạn. \n+ Hoặc bạn có thể thử thay đổi vị trí đang đứng.";
			ktToaDoKh = -2;
			return;
		}
		ktToaDoKh = 1;
	}

	protected void RoiKhoiCuaHang()
	{
		// The fake GPS check, online check, customer check and mock provider check run in this
		// order and each stops the action on failure.
		if (!Model.CheckFakeGPS(MainActivity.this, info)) return;
		if (!checkRunOnline()) return;
		if (!daChonKhachHang()) return;
		if (Model.isFromMockProvider())
		{
			Model.ThongBao(MainActivity.this, "Thông báo", "Vui lòng không dùng tọa độ ảo!");
			return;
		}
		// For leaving, info.ddkd carries only the rep and customer ids; the leave request itself
		// sends ddkdId and khId.
		info.ddkd = new DaiDienKinhDoanh();
		info.ddkd.setDdkdId(info.ddkdId);
		info.ddkd.setKhId(info.khId);
		Map<String, Object> param = new LinkedHashMap<String, Object>();
        param.put("ddkdId", info.ddkdId);
        param.put("khId", info.khId);
		MyAsyncTask mta = new MyAsyncTask(info, param, "KhachHang_RoiKhoi", true, this);
		mta.setOnResultsListener(new GetResponse() {
			// The guard is cleared when the call succeeds; on failure it stays set.
			public void getData(String response, boolean success) {
				Log.d("Response", "----------"+response);
				if (success) {
					Model.ThongBao(MainActivity.this, "Thông Báo", response);
					dangXuLy = false;
				}
			}
		});
		mta.execute();

	}

	
	private void NhapTonKho()
	{
		// Two-level flow: first pick a distributor, then one of its actions. Each action has its
		// own busy check, because the outer tap released the flag right after this method
		// returned.
		if (info.nppList.size() > 0)
		{
			CharSequence[] item = new CharSequence[info.nppList.size()];
			for (int i = 0; i < info.nppList.size(); i++)
				item[i] = info.nppList.get(i).getTen();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Chọn Đối tác/ Chi nhánh:");
			// Closing the picker must clear the guard, since no action will run to clear it.
			builder.setNegativeButton("Về màn hình chính", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dangXuLy = false;
				}
			});
			builder.setSingleChoiceItems(item, -1, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int item)
				{
					info.nppId = info.nppList.get(item).getId();
					info.npp = info.nppList.get(item);
					
					CharSequence[] items = { "Tồn Kho Sản Phẩm", "Xác định tọa độ", "Viếng thăm", "Rời khỏi" };
					// Partners with loaiNpp 0 get no stock entry, so every item index below shifts
					// down by one; the two branches must be kept in step.
					if (info.npp.loaiNpp == 0)
						items = new CharSequence[] { "Xác định tọa độ", "Viếng thăm", "Rời khỏi" };
					
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setTitle("Nhà Phân Phối");
					builder.setNegativeButton("Về màn hình chính", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dangXuLy = false;
						}
					});
					builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int item)
						{
							if (info.npp.loaiNpp == 0)
							{
								if (item == 0)
								{
									// Ignores a second tap while an action is still marked as
									// running.
									if (dangXuLy)
										return;
									dangXuLy = true;
									
									// These calls start their own thread or dialog and return, so
									// the flag covers only the start of the action.
									NhaPhanPhoi_XacDinhToaDo();
									
									dangXuLy = false;
								}
								else if (item == 1)
								{
									if (dangXuLy)
										return;
									dangXuLy = true;
									
									NhaPhanPhoi_ViengTham();
									
									dangXuLy = false;
								}
								else if (item == 2)
								{
									if (dangXuLy)
										return;
									dangXuLy = true;
									
									NhaPhanPhoi_RoiKhoi();
									
									dangXuLy = false;
								}
							}
							else
							{
								if (item == 0)
								{
									if (dangXuLy)
										return;
									dangXuLy = true;
									
									// NhapTonKhoActivity reads the chosen distributor from the
									// info extra.
									Intent intent = new Intent(MainActivity.this, NhapTonKhoActivity.class);
							        intent.putExtra("info", info);
							        startActivity(intent);
							        
									dangXuLy = false;
								}
								else if (item == 1)
								{
									if (dangXuLy)
										return;
									dangXuLy = true;
									
									NhaPhanPhoi_XacDinhToaDo();
									
									dangXuLy = false;
								}
								else if (item == 2)
								{
									if (dangXuLy)
										return;
									dangXuLy = true;
									
									NhaPhanPhoi_ViengTham();
									
									dangXuLy = false;
								}
								else if (item == 3)
								{
									if (dangXuLy)
										return;
									dangXuLy = true;
									
									NhaPhanPhoi_RoiKhoi();
									
									dangXuLy = false;
								}
							}
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else
			Model.ThongBao(this, "Lỗi", "Không thể lấy thông tin đối tác/ chi nhánh");
	}

	
	private void ChupAnhKhachHang()
	{
		if (!Model.CheckFakeGPS(MainActivity.this, info)) return;
		// Photos are blocked while the login screen's download sync is still running.
		if (LoginActivity.dangDongBoXuong)
		{
			Model.ThongBao(this, "Thông Báo", "Bạn vui lòng đợi quá trình đồng bộ hoàn tất trước khi chụp ảnh!");
			dangXuLy = false;
			return;
		}

		if (!daChonKhachHang()) return;
		if (Model.isFromMockProvider())
		{
			Model.ThongBao(this, "Thông báo", "Vui lòng không dùng tọa độ ảo!");
			return;
		}

		try
		{
			Location location = null;
			String provider = "";
			// Photo location prefers GPS, then the background service's last fix with its own
			// provider name, then the network fix.
			if (LoginActivity.gpsLocation != null)
			{
				location = LoginActivity.gpsLocation;
				provider = "GPS";
			}
			else if (BackgroundService.mLastLocation != null)
			{
				location = BackgroundService.mLastLocation;
				provider = location.getProvider();
			}
			else if (LoginActivity.networkLocation != null)
			{
				location = LoginActivity.networkLocation;
				provider = "Network";
			}
			
			if (location != null)
			{
				info.ddkd = new DaiDienKinhDoanh(info.ddkdId, info.khId, Double.toString(location.getLatitude()), Double.toString(location.getLongitude()), provider);

				// KIEM TRA VI TRI TRUOC KHI DI CHUP HINH
				CheckViTri(0);
				
				// The guard is cleared as soon as the check thread starts, not when it finishes.
				dangXuLy = false;
				return;
			}
		}
		catch (Exception ex)
		{
		}
		
		Model.ThongBao(this, "Thông báo lỗi", "Không thể cập nhật được vị trí hiện tại. \n+ Vui lòng kiểm tra lại thiết lập GPS của bạn. \n+ Hoặc bạn có thể thử thay đổi vị trí đang đứng.");
		dangXuLy = false;
	}

	
	public void CallChupAnhKH()
	{
		// The photo screen gets the session, the online state and the customer code.
		Intent intent = new Intent(this, ChupAnhKhachHangActivity.class);
        intent.putExtra("info", info);
       	intent.putExtra("runOnline", info.runOnline);
        intent.putExtra("khId", info.khId);
        // Passed as the string "1" or "0"; a null current customer counts as not yet photographed.
        intent.putExtra("daChupAnh", (info.currentKh != null && info.currentKh.daChupAnh) ? "1" : "0");
        startActivity(intent);
	}

	
	public void CallChupTrungBay()
	{
		// The display photo needs a distributor choice first; TrungbayActivity gets the customer,
		// rep and distributor ids.
		if (info.nppList.size() > 0)
		{
			CharSequence[] item = new CharSequence[info.nppList.size()];
			for (int i = 0; i < info.nppList.size(); i++)
				item[i] = info.nppList.get(i).getTen();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Chọn Đối tác/ Chi nhánh:");
			builder.setNegativeButton("Về màn hình chính", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dangXuLy = false;
				}
			});
			builder.setSingleChoiceItems(item, -1, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int item)
				{
					info.nppId = info.nppList.get(item).getId();
					info.npp = info.nppList.get(item);
					
					Intent intent = new Intent(MainActivity.this, TrungbayActivity.class);
					intent.putExtra("info", info);
			        intent.putExtra("khId", info.khId);
			        intent.putExtra("ddkdId", info.ddkdId);
			        intent.putExtra("nppId", info.nppId);
			        startActivity(intent);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else
			Model.ThongBao(this, "Lỗi", "Không thể lấy thông tin đối tác/ chi nhánh");
	}

	private void CheckViTri(final int loai)
	{
		// uiCallbackCheckPos closes this progress dialog once the server answers.
		Model.showDialog(MainActivity.this, "Xử lý...", "Đang kiểm tra vị trí của bạn, vui lòng chờ...", false);

		// Runs off the UI thread because compareLocation calls the server. The thread prepares a
		// Looper so code needing one can run here, and quits it after the result is posted, so
		// Looper.loop returns.
		new Thread()
		{
			public void run()
			{
				// loaict tells the uiCallbackCheckPos handler which flow started the check; any
				// nonzero loai maps to 1.
				if (loai == 0)
					loaict = 0;
				else
					loaict = 1;

				Looper.prepare();
				compareLocation();
				uiCallbackCheckPos.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

	
	private void Ykienkhachhang()
	{
		// The feedback screen opens in both online and offline mode.
		if (!daChonKhachHang()) return;
		Intent intent = new Intent(MainActivity.this, YKienKhachHangActivity.class);
        intent.putExtra("info", info);
        intent.putExtra("runOnline", info.runOnline);
        intent.putExtra("khId", info.khId);
        startActivity(intent);
        dangXuLy = false;
	}

	
	private void TraHangTheoSanPham()
	{
		// When no customer is chosen, daChonKhachHang has already released the busy flag.
		if (!daChonKhachHang()) return;
		
		if (!info.runOnline)
		{
			Model.ThongBao(this, "Thông báo", "Chức năng hiện tại chỉ chạy online");
			dangXuLy = false;
		}
		else
		{
			// A fresh return-order list is made for each visit so the id and date passed on belong
			// to a new order.
			dontrahang =new  DontrahangList();
			Intent intent = new Intent(MainActivity.this, TraHangTheoSanPhamActivity.class);
			intent.putExtra("info", info);
			intent.putExtra("khId",info.khId);
			intent.putExtra("action", "0");
			intent.putExtra("SoDonHang", dontrahang.getId());
			intent.putExtra("ngaynhap", dontrahang.getNgayDonHang());
			startActivity(intent);
			dangXuLy = false;
		}		
	}

	
	private void NhapDonHang()
	{
		if (!Model.CheckFakeGPS(MainActivity.this, info)) return;
		if (!daChonKhachHang())	return;
		// The sales questions must be answered before an order can be entered; the question flow
		// runs instead.
		if (!MainInfo.DATRALOICAUHOI) {daTraloiCauhoiBH(); return;}
		// GPS must be on only in online mode; offline orders skip that test.
		if (info.runOnline && !daBatGPS())
		{
			dangXuLy = false;
			return;
		}
		if (Model.isFromMockProvider())
		{
			Model.ThongBao(this, "Thông báo", "Vui lòng không dùng tọa độ ảo!");
			return;
		}

		// KIEM TRA VI TRI TRUOC KHI NHAP DON HANG
		Model.showDialog(MainActivity.this, "Xử lý...", "Đang khởi tạo đơn hàng, vui lòng đợi...", true);

		// Order matters: the coordinate check runs before the order number and date are fetched,
		// and the handler is notified only after both finish.
		new Thread()
		{
			public void run()
			{
				Looper.prepare();
				checkToaDo(true);
				getInfoDonHang();
				uiCallbackNdh.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

	
	private void getInfoDonHang()
	{
		// A DonHang instance supplies the order number and date. An empty date makes uiCallbackNdh
		// refuse order entry.
		DonHang nk = new DonHang();
		// Online the order number is left empty; only offline mode generates it locally.
		info.sodonhang = info.runOnline ? "" : nk.getSoDonHang_Offline(this, info);
		info.ngaydonhang = info.runOnline ? nk.getNgayDonHang(info) : nk.getNgayDonHang_Offline(this, info);
	}

	
	public void CapNhatTuyenBanHang()
	{
		// The route list is loaded elsewhere; an empty list means it could not be fetched.
		if (tbhList.size() > 0)
        {
            Intent intent = new Intent(this, CapNhatTbhActivity.class);
            intent.putExtra("info", info);
            intent.putExtra("khId", info.khId);
            startActivity(intent);
        }
        else
        	Model.ThongBao(this, "Thông Báo", "Không thể tải tuyến bán hàng của khách hàng.");
		
        // Cleared on both branches, since neither path leaves work running.
        dangXuLy = false;
	}

	/* TAO MOI KHACH HANG */
	public void TaoMoiKhachHang()
	{
		// A new customer needs at least one sales route; with an empty route list only a message
		// is shown.
		if (tbhList.size() > 0)
		{
			Intent intent = new Intent(MainActivity.this, TaoMoiKhActivity.class);
			intent.putExtra("info", info);
			startActivity(intent);
		} else
		{
			Model.ThongBao(MainActivity.this, "Thông Báo", "Không thể tải tuyến bán hàng của đại diện kinh doanh.\nVui lòng thử lại.");
		}

		dangXuLy = false;
	}

	/* CAPNHAT: SUA THONG TIN KHACH HANG */
	public void CapNhatKhachHang() {
		// The spinner position is used directly as an index into tbhList, so the spinner must be
		// filled from tbhList in the same order.
		int position = tuyenbanhangSpinner.getSelectedItemPosition();
		String tuyenbanhangId = tbhList.get(position).getId();

		Intent intent = new Intent(MainActivity.this, CapNhatKhachHangActivity.class);
		intent.putExtra("info", info);
		// The route id is passed through a static field rather than the intent, so it must be set
		// before startActivity.
		CapNhatKhachHangActivity.tbhId = tuyenbanhangId;
		startActivity(intent);

		dangXuLy = false;
	}

	/* BAO CAO */
	private void BaoCao()
	{
		// The dialog lists eight reports, and the position picked selects the screen in the
		// listener below.
		final CharSequence[] items = { "Doanh số theo ngày", "Doanh số theo khách hàng", "Doanh số theo quý", "Chi tiết đơn hàng", "Báo cáo chỉ tiêu TDV", "Độ phủ sản phẩm ",
				"Doanh Số Theo Nhóm", "Doanh số sản phẩm ", };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Báo cáo");
		builder.setNegativeButton("Về màn hình chính", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				dangXuLy = false;
			}
		});
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				// Only indices 0 to 7 can reach this listener, because the dialog offers eight
				// items; the branches for 8 to 10 never run while the items array keeps eight
				// entries.
				if (item == 0)
				{
					Intent intent = new Intent(MainActivity.this, BaoCaoDoanhSoTrongNgayActivity.class);
					intent.putExtra("info", info);
					startActivity(intent);
					dangXuLy = false;
				}
				if (item == 1)
				{
					Intent intent = new Intent(MainActivity.this, BaoCaoDoanhSoTrongThangActivity.class);
					intent.putExtra("info", info);
					startActivity(intent);
					dangXuLy = false;
				}
				if (item == 2)
				{
					Intent intent = new Intent(MainActivity.this, BaoCaoDoanhSoTrongQuyActivity.class);
					intent.putExtra("info", info);
					startActivity(intent);
					dangXuLy = false;
				}
				if (item == 3)
				{
					Intent intent = new Intent(MainActivity.this, BaoCaoChiTietDonHangActivity.class);
					intent.putExtra("info", info);
					startActivity(intent);
					dangXuLy = false;
				}

				if (item == 4)
				{
					Intent intent = new Intent(MainActivity.this, DailySalesReportActivity.class);
					intent.putExtra("info", info);
					startActivity(intent);
					dangXuLy = false;
				}

				if (item == 5)
				{
					Intent intent = new Intent(MainActivity.this, BaoCaoDoPhuSanPhamActivity.class);
					intent.putExtra("info", info);
					startActivity(intent);
					dangXuLy = false;
				}
				
				if (item == 6)
				{
					Intent intent = new Intent(MainActivity.this, BaoCaoDSTheoNhom.class);
					intent.putExtra("info", info);
					startActivity(intent);
					dangXuLy = false;
					Log.d("baocaonhom click", "");
				}
				if (item == 7)
				{
					Intent intent = new Intent(MainActivity.this, Baocaochitietsanpham.class);
					intent.putExtra("info", info);
					startActivity(intent);
					dangXuLy = false;
				}
				
				if (item == 8)
				{
					Intent intent = new Intent(MainActivity.this, BaoCaoDoanhSoTyTrongTrongQuyActivity.class);
					intent.putExtra("info", info);
					startActivity(intent);
					dangXuLy = false;
				}
				
				if (item == 9)
				{
					Intent intent = new Intent(MainActivity.this, BaoCaoCongNoKhachHangActivity.class);
					intent.putExtra("info", info);
					startActivity(intent);
					dangXuLy = false;
				}
				if (item == 10)
				{
					Intent intent = new Intent(MainActivity.this, BaoCaoDoanhSoNSPActivity.class);
					intent.putExtra("info", info);
					startActivity(intent);
					dangXuLy = false;
				}
				
				// The busy flag is released after any pick, including one that matches no branch.
				dangXuLy = false;
			}
		});
		builder.show();
	}

	/**
	 * Sends the rep's current position to the server as the distributor's coordinates. It needs
	 * GPS on and no mock provider, and it reports the reply through uiNhaPhanPhoiCallback.
	 */
	public void NhaPhanPhoi_XacDinhToaDo() {
		if(!daBatGPS())
			return;

		// Positions from a mock provider are refused before any location is read, so no
		// coordinates are sent.
		if (Model.isFromMockProvider())
		{
			Model.ThongBao(MainActivity.this, "Thông báo", "Vui lòng không dùng tọa độ ảo!");
			return;
		}

		try
		{
			Location loc = null;

			// A GPS fix is preferred over a network fix; when neither exists, control falls
			// through to the message asking the user to check GPS or move.
			if (LoginActivity.gpsLocation != null)
			{
				loc = LoginActivity.gpsLocation;
			} else if (LoginActivity.networkLocation != null)
			{
				loc = LoginActivity.networkLocation;
			}

			if (loc != null)
			{
				npp_result = "";

				final String lat = String.valueOf(loc.getLatitude());
				final String lng = String.valueOf(loc.getLongitude());

				Model.showDialog(this, "Xử lý...", "Đang xác định tọa độ, vui lòng chờ...", true);
				new Thread()
				{
					public void run()
					{
						// The worker thread prepares a Looper, presumably because the server call
						// or Model helpers may create a Handler or Toast; it is quit after the
						// result is posted, so Looper.loop() returns and the thread ends.
						Looper.prepare();
						npp_result = info.npp.XacDinhToaDo(info, lat, lng);
						// The result string is shown on the UI thread by uiNhaPhanPhoiCallback,
						// which reads npp_result after this assignment; setting npp_result before
						// sending the message is what makes the dialog show the new text.
						uiNhaPhanPhoiCallback.sendEmptyMessage(0);
						Looper.myLooper().quit();
						Looper.loop();
					}
				}.start();

				// The busy flag is cleared as soon as the thread starts, not when the server
				// answers, so another menu action can begin while this one is still running.
				dangXuLy = false;
				return;
			}
		} catch (Exception e)
		{
			dangXuLy = false;
		}

		dangXuLy = false;
		Model.ThongBao(MainActivity.this, "Thông Báo", "Không thể cập nhật được vị trí hiện tại. \n"
				+ "+ Vui lòng kiểm tra lại thiết lập GPS của bạn. \n" + "+ Hoặc bạn có thể thử thay đổi vị trí đang đứng.");
	}

	/**
	 * Same flow as the locate action, but records a visit to the chosen distributor at the current
	 * position.
	 */
	public void NhaPhanPhoi_ViengTham() {
		if(!daBatGPS())
			return;

		if (Model.isFromMockProvider())
		{
			Model.ThongBao(MainActivity.this, "Thông báo", "Vui lòng không dùng tọa độ ảo!");
			return;
		}

		try
		{
			Location loc = null;

			if (LoginActivity.gpsLocation != null)
			{
				loc = LoginActivity.gpsLocation;
			} else if (LoginActivity.networkLocation != null)
			{
				loc = LoginActivity.networkLocation;
			}

			if (loc != null)
			{
				npp_result = "";

				final String lat = String.valueOf(loc.getLatitude());
				final String lng = String.valueOf(loc.getLongitude());

				Model.showDialog(this, "Xử lý...", "Đang cập nhật vị trí, vui lòng chờ...", true);
				new Thread()
				{
					public void run()
					{
						Looper.prepare();
						npp_result = info.npp.ViengTham(info, lat, lng);
						uiNhaPhanPhoiCallback.sendEmptyMessage(0);
						Looper.myLooper().quit();
						Looper.loop();
					}
				}.start();

				dangXuLy = false;

				return;
			}
		} catch (Exception e)
		{
			dangXuLy = false;
		}

		dangXuLy = false;
		Model.ThongBao(MainActivity.this, "Thông Báo", "Không thể cập nhật được vị trí hiện tại. \n"
				+ "+ Vui lòng kiểm tra lại thiết lập GPS của bạn. \n" + "+ Hoặc bạn có thể thử thay đổi vị trí đang đứng.");
	}

	/**
	 * Records leaving the distributor. Unlike the locate and visit actions, it needs no position.
	 */
	public void NhaPhanPhoi_RoiKhoi()
	{
		try
		{
			npp_result = "";

			Model.showDialog(this, "Xử lý...", "Đang cập nhật thông tin, vui lòng chờ...", true);
			new Thread()
			{
				public void run()
				{
					Looper.prepare();
					npp_result = info.npp.RoiKhoi(info);
					uiNhaPhanPhoiCallback.sendEmptyMessage(0);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}.start();

			dangXuLy = false;

		} catch (Exception e)
		{
			dangXuLy = false;
			Model.ThongBao(MainActivity.this, "Thông Báo", "Xảy ra lỗi trong quá trình gửi thông tin.");
			dangXuLy = false;
		}
	}

	/* NGHI TRUA */
	private void NghiTrua()
	{
		// Lunch breaks need the server; offline, the guard shows a message and releases the flag.
		if (!checkRunOnline())
			return;

		final CharSequence[] items = { "Bắt đầu", "Kết thúc" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Nghỉ Trưa");
		builder.setNegativeButton("Về màn hình chính", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				dangXuLy = false;
			}
		});
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				if (item == 0)
				{
					NghiTrua_BatDau();
				} else if (item == 1)
				{
					NghiTrua_KetThuc();
				}
			}
		});
		builder.show();
	}

	private void NghiTrua_BatDau()
	{
		Model.showDialog(this, "Xử lý...", "Đang cập nhật thông tin, vui lòng chờ...", true);
		new Thread()
		{
			public void run()
			{
				Looper.prepare();
				// Element 1 of the returned array is the text shown to the user; the array must
				// hold at least two entries.
				message = info.ddkd.NghiTrua_BatDau(info)[1];
				uiNghiTrua.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();

		// The flag is released as soon as the thread starts; uiNghiTrua shows the reply later.
		dangXuLy = false;
	}

	private void NghiTrua_KetThuc()
	{
		Model.showDialog(this, "Xử lý...", "Đang cập nhật thông tin, vui lòng chờ...", true);
		new Thread()
		{
			public void run()
			{
				Looper.prepare();
				message = info.ddkd.NghiTrua_KetThuc(info)[1];
				uiNghiTrua.sendEmptyMessage(1);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();

		dangXuLy = false;
	}

	private void TaiDanhSachThongBao()
	{
		// A null list marks "loading or failed"; daTaiDanhSachThongBao treats null as a load
		// error, so getList must return an empty list rather than null when there are no notices.
		thongbaoList = null;
		Model.showDialog(this, "Xử lý...", "Tải danh sách thông báo...", true);
		new Thread()
		{
			public void run()
			{
				ThongBao thongbao = new ThongBao();
				// Online mode asks the server for notices; offline mode reads the stored copy on
				// the device.
				thongbaoList = (info.runOnline) ? (thongbao.getList(info)) : (thongbao.getList_Offline(MainActivity.this));
				uiTaiDanhSachThongBaoCallback.sendEmptyMessage(0);
			}
		}.start();
	}

	/* HIEN THI DANH SACH THONG BAO */
	public void ThongBao_HienDanhSach()
	{
		if (!daTaiDanhSachThongBao())
		{
			dangXuLy = false;
			return;
		}

		if (thongbaoList != null)
		{
			// Rows keep the server's order, so a tapped position indexes thongbaoList directly.
			CharSequence[] items = new CharSequence[thongbaoList.size()];
			for (int i = 0; i < thongbaoList.size(); i++)
			{
				// A notice whose status is not "1" is shown with a "(*) " prefix as still unread.
				items[i] = (thongbaoList.get(i).getTrangThai().equals("1") ? "" : "(*) ") + thongbaoList.get(i).getTieude();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Thông Báo");
			builder.setNegativeButton("Về màn hình chính", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int item)
				{
				}
			});
			builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int item)
				{
					// The notice is passed to ThongBaoActivity through its static field rather
					// than through the intent.
					thongbao = thongbaoList.get(item);

					// When no other unread notice remains besides the one just opened, the notice
					// icon is switched to info2.
					if (!checkSoThongBaoConLai(thongbaoList, item))
						ImageViewThongBao.setImageResource(R.drawable.info2);

					if (thongbao != null)
					{
						ThongBaoActivity.thongbao = thongbao;

						Intent intent = new Intent(MainActivity.this, ThongBaoActivity.class);
						intent.putExtra("info", info);
						startActivity(intent);

						dangXuLy = false;
					} else
					{
						dangXuLy = false;
						Toast toast = Toast.makeText(MainActivity.this, "Dữ liệu thông báo không đúng định dạng (NULL).", Toast.LENGTH_LONG);
						toast.show();
					}
				}
			});
			builder.show();
		}
	}

	/*
	 * CHECK THONG BAO CON LAI Function nay kiem tra con thong bao chua doc
	 * nao ngoai thong bao vua chon hay khong
	 */
	public boolean checkSoThongBaoConLai(List<ThongBao> total, int pos)
	{
		// Worked: statuses "1", "0", "0" with pos 1 give true, because index 2 is unread; statuses
		// "1", "0" with pos 1 give false.
		int x = pos;
		for (int i = 0; i < total.size(); ++i)
		{
			String trangthai = total.get(i).getTrangThai();

			if (trangthai.equals("1") || x == i)
				continue;
			// con thong bao chua danh dau da doc
			// tra ve true
			else
				return true;
		}
		// tra ve false
		return false;
	}

	/**
	 * Shows a message and returns false both when loading failed (null) and when the list is
	 * empty, so callers only build the list dialog for at least one notice.
	 */
	public boolean daTaiDanhSachThongBao()
	{
		if (thongbaoList == null)
		{
			Model.ThongBao(MainActivity.this, "Thông Báo", "Có lỗi khi tải danh sách thông báo, vui lòng thử lại sau!");
			return false;
		}
		if (thongbaoList.size() == 0)
		{
			Model.ThongBao(MainActivity.this, "Thông Báo", "Không có thông báo nào!");
			return false;
		}
		return true;
	}

	/* TAI DANH SACH KHAO SAT */
	private void TaiDanhSachKhaoSat()
	{
		// Set to null before loading so a failed or unfinished load is not mistaken for the
		// previous list.
		khaosatList = null;
		Model.showDialog(this, "Xử lý...", "Tải thông tin danh sách khảo sát...", true);
		new Thread()
		{
			public void run()
			{
				// Online, surveys come from the server; offline, they come from the copy stored on
				// the device.
				KhaoSat khaosat = new KhaoSat();
				if (info.runOnline)
					khaosatList = khaosat.getList(info);
				else
					khaosatList = khaosat.getList_Offline(MainActivity.this);

				uiTaiDanhSachKhaoSatCallback.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Mirrors daTaiDanhSachThongBao: it shows a message and returns false for a failed load (null)
	 * or an empty list.
	 */
	public boolean daTaiDanhSachKhaoSat() {
		if (khaosatList == null) {
			Model.ThongBao(this, "Thông Báo", "Có lỗi khi tải danh sách mẫu khảo sát, vui lòng thử lại sau!");
			return false;
		}
		
		if (khaosatList.size() == 0) {
			Model.ThongBao(this, "Thông Báo", "Không có mẫu khảo sát nào!");
			return false;
		}
		
		return true;
	}

	
	public void KhaoSat_HienDanhSach() {
		boolean daTai = daTaiDanhSachKhaoSat();
		if (!daTai) {
			dangXuLy = false;
			return;
		}
		
		if (khaosatList != null) {
			final int k = khaosatList.size();
			final CharSequence[] items = new CharSequence[k];
			for (int i = 0; i < k; i++)
				items[i] = khaosatList.get(i).getTieude();
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setTitle("Chọn Khảo Sát");
			builder.setNegativeButton("Về màn hình chính", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) { }
			});
			builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// Surveys with chonKH 1 need a chosen customer and receive its code; other
					// surveys get an empty khId.
					khaosat = khaosatList.get(item);
					if (khaosat != null) {
						if (khaosat.chonKH == 1 && !daChonKhachHang()) {
							return;
						}

						KhaoSatActivity.khaosat = khaosat;
						Intent myIntent = new Intent(MainActivity.this, KhaoSatActivity.class);
						myIntent.putExtra("info", info);
						myIntent.putExtra("khId", khaosat.chonKH == 1 ? info.khId : "");
						startActivity(myIntent);
						dangXuLy = false;						
					}
					else {
						dangXuLy = false;
						Toast toast = Toast.makeText(MainActivity.this, "Dữ liệu khảo sát này không đúng định dạng (NULL).", Toast.LENGTH_LONG);
						toast.show();
					}
				}
			});
			builder.show();
		}
	}

	public String getDateTime() {
		// Current date as "yyyy-MM-dd", using the device's default time zone.
		SimpleDateFormat dfd = new SimpleDateFormat("yyyy-MM-dd");
		String time = dfd.format(new Date());
		return time;
	}

	public String getMonth() {
		// Current month as two digits, for example "03".
		SimpleDateFormat dfd = new SimpleDateFormat("MM");
		String time = dfd.format(new Date());
		return time;
	}

	public String getYear() {
		// Current year as four digits.
		SimpleDateFormat dfd = new SimpleDateFormat("yyyy");
		String time = dfd.format(new Date());
		return time;
	}

	
	/**
	 * A customer counts as chosen unless info.khId is empty or still holds the placeholder label.
	 * On failure it shows a message and releases the busy flag.
	 */
	public boolean daChonKhachHang() {
		if (info.khId.equals("Chọn khách hàng") || info.khId.equals("")) {
			Model.ThongBao(this, "Thông Báo", "Vui lòng chọn khách hàng");
			dangXuLy = false;
			return false;
		}
		return true;
	}

	/**
	 * LoginActivity.BatCheckGPS runs before locationManager is read. When GPS is off, this offers
	 * the location settings and returns false at once, so the caller's action does not resume
	 * after GPS is switched on; the user has to tap again.
	 */
	public boolean daBatGPS() {
		LoginActivity.BatCheckGPS(MainActivity.this);
		if (!LoginActivity.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setTitle("Thông báo");
			builder.setMessage("Bạn chưa bật thiết bị GPS. Bạn có muốn bật GPS không?")
			.setPositiveButton("Có", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			})
			.setNegativeButton("Không", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.show();
			dangXuLy = false;
			return false;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation and then ends the whole process, like the log-out entry.
		final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("Thông báo");
		builder.setMessage("Bạn có chắc chắn muốn thoát Chương trình ?")
			.setPositiveButton("Có", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					System.exit(0);
				}
			})
			.setNegativeButton("Không", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) { }
			});
		builder.show();
	}

	
	/**
	 * Lets the user switch distributor. A pick resets the current customer, both remembered ids,
	 * and all route and customer lists and adapters, updates the title, and reloads routes for the
	 * new distributor. An empty distributor list shows an error and releases the flag.
	 */
	public void chonlainpp() {
		if(info.nppList.size() >0){
		final int k = info.nppList.size();
		final CharSequence[] items = new CharSequence[k];
		for (int i = 0; i < info.nppList.size(); i++) {
			items[i] = info.nppList.get(i).getTen();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("Chọn Đối tác/ Chi nhánh:");
		builder.setNegativeButton("Về màn hình chính",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dangXuLy = false;
					}
				});
		builder.setSingleChoiceItems(items, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {	
						info.nppId = info.nppList.get(item).getId();
						info.npp = info.nppList.get(item);	
						info.currentKh = null;
						info.khId = "";
						khId = "";
						tbhId = "";
						
						if (tbhList != null)
							tbhList.clear();
						if (khList != null)
							khList.clear();
						if (tbhArr != null)
							tbhArr.clear();
						if (khArr != null)
							khArr.clear();							
											
						if (tbhAA != null) {
							tbhAA.clear();
							tbhAA.notifyDataSetChanged();
							tuyenbanhangSpinner.setAdapter(tbhAA);
						}
						if (khAA != null) {
							khAA.clear();
							khAA.addAll(khArr);
							autoKH.setAdapter(khAA);
							// The threshold is raised so the placeholder text does not open the
							// dropdown, then set back to 1.
							autoKH.setThreshold(1000);
							autoKH.setText("Đang tải dữ liệu...");
							autoKH.setThreshold(1);
						}
												
						updateMainTitle();
						TaiThongTinKhachHang("");						
					}
				});
		
		builder.show();
		}else {
			dangXuLy = false;
			Model.ThongBao(this, "Lỗi",
					"Không thể lấy thông tin đối tác/ chi nhánh");
		}
	}

	public void capNhatOnlineOffline() {
	}

	
	// Refreshes the distance to the current customer every 10 seconds
	public void capnhatViengTham() { 
		setThongTinViengTham();
		
		// The timer is static and created once. Later calls cancel and restart it, so the next
		// refresh comes 10 seconds after the latest customer pick.
		if (checkViengThamTimer == null) {
			checkViengThamTimer = new CountDownTimer(checkViengThamInteval, checkViengThamInteval) { 
				public void onTick(long start) {}
				@Override
				public void onFinish() {
					setThongTinViengTham();
					checkViengThamTimer.start();
				}
			};
			checkViengThamTimer.start(); 
		} else {
			checkViengThamTimer.cancel();
			checkViengThamTimer.start();
		}		
	}

	public void stopViengTham() {
		// The timer is cancelled but kept, so a later capnhatViengTham restarts the same instance.
		if (checkViengThamTimer != null) {
			checkViengThamTimer.cancel();
		}
	}

	
	public void setThongTinViengTham() {
		// The text is reset first, so a skipped or failed distance check leaves the "not known"
		// line instead of a stale distance.
		distanceKH.setText("Khoảng cách so với khách hàng hiện tại: Không xác định");
		
		// A customer with either coordinate exactly 0 has no usable position, so the map link is
		// hidden.
		if (info.currentKh == null || info.currentKh.lat == 0 || info.currentKh.lon == 0) {
			viewmap.setVisibility(View.GONE);
			return;
		}
		
		LoginActivity.BatCheckGPS(MainActivity.this);
		if (LoginActivity.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && LoginActivity.gpsLocation != null) {
			try {
				Location kh = new Location("gps");
				kh.setLatitude(MainActivity.info.currentKh.lat);
				kh.setLongitude(MainActivity.info.currentKh.lon);
				kh.setAltitude(0);
				Location g = LoginActivity.gpsLocation;
					if (g != null) {
					g.setAltitude(0);
					
					// distanceTo gives metres. Above 200 the distance is shown; at 200 or less the
					// user is told they can visit. For example, 250 m shows the distance and 150 m
					// shows the visit message.
					double kc = kh.distanceTo(g);
					
					if (kc > 200)
						distanceKH.setText("Khoảng cách so với khách hàng hiện tại: " + Model.dfInt.format(kc) + "  m");
					else
						distanceKH.setText("Bạn có thể viếng thăm khách hàng hiện tại!");
				
						viewmap.setVisibility(View.VISIBLE);
					}
			} catch (Exception ex) {
				Log.d("MainActivity", "CheckVIengTham :" + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Calls the GetAllCatalog SOAP operation on info.url with no parameters, using a SOAP 1.1
	 * envelope with the ksoap2 dotNet flag set. It returns the primitive reply as a string, or
	 * null when the call or the cast fails.
	 */
	private static String getAllCatalog() {
		String SOAP_ACTION = "http://tempuri.org/GetAllCatalog";
		String METHOD_NAME = "GetAllCatalog";
		String NAMESPACE = "http://tempuri.org";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE transport = new HttpTransportSE(MainActivity.info.url);
		String resultString = null;
		try {
			transport.call(SOAP_ACTION, envelope);
			SoapPrimitive resultsString = (SoapPrimitive) envelope.getResponse();
			resultString = resultsString.toString();
			Log.d("MainActivity", "getAllCatalog: " + resultString);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return resultString;
	}

	/**
	 * Both helpers read listFiles directly, so the folder must exist; listFiles returns null for a
	 * missing folder.
	 */
	public boolean hasFiles(String filePath){
		File folderFile = new File(filePath);
		File[] lFileList = folderFile.listFiles();
		return lFileList.length > 0;
	}

	public int countFiles(String filePath){
		File folderFile = new File(filePath);
		File[] lFileList = folderFile.listFiles();
		return lFileList.length ;
	}

	/**
	 * Builds the catalog dialog over searchResults. A row tap closes the dialog and starts
	 * DownloadFileFromURL with the position as a string, which the task parses back into an index.
	 */
	private void showDialogCaltalog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = getLayoutInflater();
		View convertView = inflater.inflate(R.layout.customdialog, null);
		editSearchCat = (EditText) convertView.findViewById(R.id.searchCat);
		btn_back = (Button) convertView.findViewById(R.id.btn_back);
		ListView lv = (ListView) convertView.findViewById(R.id.listviewCat);
		adapterDialog = new CustomListAdapterDialog(MainActivity.this, searchResults, arr_exist_file);
		lv.setAdapter(adapterDialog);
		editSearchCat.addTextChangedListener(filterTextWatcher);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Log.d("MainActivity", "onClick: item " + position);
					dialog.dismiss();
					new DownloadFileFromURL().execute(String.valueOf(position));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		dialog.setContentView(convertView);
		dialog.show();
	}

	private String getMimeType(String url) {
		// Worked: "a/b.v2.pdf" splits into "a/b", "v2" and "pdf", so the extension is "pdf" and
		// the mapped type comes from MimeTypeMap.
		String[] parts = url.split("\\.");
		String extension = parts[parts.length - 1];
		return extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
	}

	/**
	 * Opens the route coordinates map (ToadotuyenKH) at the current position. It needs online
	 * mode, GPS on and no mock provider, and uses the same GPS, background service, network order
	 * as the visit action.
	 */
	public void ToaDoKhachHang() {
		if (!checkRunOnline()) return;
		
		if (!daBatGPS()) return;
		
		if (Model.isFromMockProvider()) {
			Model.ThongBao(MainActivity.this, "Thông báo", "Vui lòng không dùng tọa độ ảo!");
			return;
		}
		
		try {
			Location l = null;	
			String provider = "";
			if (LoginActivity.gpsLocation != null) { l = LoginActivity.gpsLocation; provider="GPS";}
			else if(BackgroundService.mLastLocation != null){ l=BackgroundService.mLastLocation; provider=l.getProvider();}
			else if (LoginActivity.networkLocation != null) { l = LoginActivity.networkLocation;}
			
			if (l != null) {
				info.ddkd = new DaiDienKinhDoanh(info.ddkdId,info.khId,Double.toString(l.getLatitude()),Double.toString(l.getLongitude()),provider);
				Intent intent = new Intent(MainActivity.this, ToadotuyenKH.class);
				intent.putExtra("info", info);
				intent.putExtra("lat", l.getLatitude());
				intent.putExtra("lon", l.getLongitude());
				startActivity(intent);
				dangXuLy = false;
				return;
			}
			
		} catch (Exception ex) { }		
		
		Model.ThongBao(MainActivity.this, "Thông báo lỗi", "Không thể cập nhật được vị trí hiện tại. \n+ Vui lòng kiểm tra lại thiết lập GPS của bạn. \n+ Hoặc bạn có thể thử thay đổi vị trí đang đứng.");
		dangXuLy = false;
	}

	/**
	 * Starts the display-photo flow. With a fix available, CheckViTri(1) checks the position on
	 * the server, and uiCallbackCheckPos then calls CallChupTrungBay.
	 */
	private void ChuongtrinhTb() {
		if(!daChonKhachHang()) return;
		
		if (Model.isFromMockProvider()) {
			Model.ThongBao(MainActivity.this, "Thông báo", "Vui lòng không dùng tọa độ ảo!");
			return;
		}
		
		try {
			Location l = null;	
			String provider = "";	
			if (LoginActivity.gpsLocation != null) { l = LoginActivity.gpsLocation; provider="GPS";}
			else if(BackgroundService.mLastLocation != null){ l=BackgroundService.mLastLocation; provider=l.getProvider();}
			else if (LoginActivity.networkLocation != null) { l = LoginActivity.networkLocation; provider="Network";}
			if (l != null) {
				info.ddkd = new DaiDienKinhDoanh(info.ddkdId,info.khId,Double.toString(l.getLatitude()),Double.toString(l.getLongitude()),provider);
				CheckViTri(1);
				dangXuLy = false;
				return;
			}			
		} catch (Exception ex) {
			Log.d("MainActivity","ChuongtrinhTb: " + ex.toString());
			Model.ThongBao(MainActivity.this, "Lỗi", ex.toString());
		}
		
		Model.ThongBao(MainActivity.this, "Thông báo lỗi", "Không thể cập nhật được vị trí hiện tại. \n+ Vui lòng kiểm tra lại thiết lập GPS của bạn. \n+ Hoặc bạn có thể thử thay đổi vị trí đang đứng.");
		dangXuLy = false;
	}

    /**
     * Opens the catalog at the tapped position. Online, it downloads the file unless a file with
     * the same name is already in the catalog folder, then hands the local file to an external
     * viewer; offline, it only opens the local copy.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Evaluated when the task object is created.
         */
        String fullPath = Model.getCatalogPath();
        int _item;
        int _item2;
        /**
         * True only when the online pass found a local copy with the catalog's file name.
         */
        boolean flag = false;
        ArrayList<Catalog> tempcat = null;

        /**
         * Every download and every online open passes through this check before a server-supplied
         * file name touches the file system.
         */
        private File resolveCatalogFile(String base, String name) throws IOException {
            File dir = new File(base).getCanonicalFile();
            File f = new File(dir, name).getCanonicalFile();
            // Canonical paths are compared with a trailing separator, so a name like "../x" or an
            // absolute path is rejected, and so is a sibling folder whose name merely starts with
            // the same prefix (for example "/data/cat" versus "/data/catalog2"). The name must
            // resolve to a file strictly inside the catalog folder; a name that resolves to the
            // folder itself also fails.
            if (!f.getPath().startsWith(dir.getPath() + File.separator)) {
                throw new IOException("Invalid file name: " + name);
            }
            return f;
        }

        @Override
        protected void onPreExecute() {
            if (tempcat == null) {
                tempcat = new ArrayList<>();
            }
            if (tempcat.size() > 0) {
                tempcat.clear();
            }
            if (flagIs_searchcat) {
                // tempcat is pointed at the live list rather than copied, so clearing it above
                // only ever empties the fresh list made on first use. Afterwards the index passed
                // to execute is read against whichever list the user saw: search results when
                // flagIs_searchcat is set, otherwise the full catalog.
                tempcat = searchResults;
            } else {
                tempcat = Catalogs;
            }
            Model.showDialog(MainActivity.this, "Xử lý...",
                    "Đang tải dữ liệu Catalog, vui lòng chờ...", false);
        }

        @Override
        protected String doInBackground(String... item) {
            try {
                _item2 = Integer.valueOf(item[0]);
                // Offline nothing happens here; onPostExecute looks for the file on disk instead.
                if (connectUtils.hasActiveInternetConnection(MainActivity.this)) {

                    try {
                        // đọc file online theo url

                        _item = Integer.valueOf(item[0]);
                        // _item2 keeps the index into tempcat, while _item is reused below as an
                        // index into arr_exist_file once a local copy is found. onPostExecute
                        // needs both, so they must not be merged.
                        _item2 = Integer.valueOf(item[0]);
                        // Only PDF entries are downloaded. For any other entry doInBackground
                        // returns at once, and onPostExecute shows a load-failure message.
                        if (tempcat.get(_item).ispdf()) {
                            Log.d("MainActivity", "_item: " + _item);
                            if (hasFiles(fullPath)) {
                                Log.d("MainActivity",
                                        "ishasFile: lenghtFile " + countFiles(fullPath));
                                Log.d("MainActivity",
                                        "doInBackground: DownloadFileFromURL vo day");
                                // The bound comes from countFiles(fullPath), but the loop reads
                                // arr_exist_file, so the two must count the same files in the same
                                // order.
                                for (int i = 0; i < countFiles(fullPath); i++) {
                                    if (tempcat.get(_item).getTenfile()
                                            .equals(arr_exist_file.get(i))) {
                                        flag = true;
                                        // After a match, _item points into arr_exist_file, not
                                        // tempcat. Nothing after the break reads
                                        // tempcat.get(_item) on this path, because flag is true.
                                        _item = i;
                                        break;

                                    } else {
                                        flag = false;
                                    }
                                }
                                // Only a catalog file whose name is not already on disk is
                                // downloaded; an existing copy is reused as is, even if the server
                                // has a newer one.
                                if (!flag) {
                                    Log.d("MainActivity",
                                            "doInBackground: DownloadFileFromURL vo day ==>flag");
                                    // By this point _item still holds the catalog index, because
                                    // no match was found.
                                    URL url = new URL(
                                            tempcat.get(_item).getDuongdanServer());
                                    Log.d("MainActivity",
                                            "doInBackground: temp in !flag"
                                                    + tempcat.get(_item)
                                                    .getDuongdanServer());
                                    HttpURLConnection con = (HttpURLConnection) url
                                            .openConnection();
                                    con.setRequestMethod("GET");
                                    con.setDoOutput(true);
                                    con.connect();

                                    // input stream to read file - with 8k buffer
                                    InputStream input = new BufferedInputStream(
                                            url.openStream(), 8192);

                                    try {
                                        File imagesFolder = new File(fullPath);
                                        if (!imagesFolder.exists()) {
                                            imagesFolder.mkdirs();
                                        }
                                    } catch (Exception e) {
                                        Log.e("saveToExternalStorage()",
                                                e.getMessage());
                                    }

                                    // deletefile if exist
                                    File f = resolveCatalogFile(fullPath,
                                            tempcat.get(_item).getTenfile());
                                    // Any older copy is removed and an empty file is created, so a
                                    // failed transfer after this point leaves a partial or empty
                                    // file under the catalog name. The next run will then treat
                                    // that file as already present.
                                    if (f.exists()) {
                                        f.delete();
                                    }

                                    f.createNewFile();

                                    // Output stream to write file
                                    OutputStream output = new FileOutputStream(
                                            f);

                                    byte data[] = new byte[1024];

                                    // count is the activity field, so it ends at -1 after each
                                    // download.
                                    while ((count = input.read(data)) != -1) {
                                        // writing data to file
                                        output.write(data, 0, count);
                                    }

                                    // flushing output
                                    output.flush();

                                    // closing streams
                                    output.close();
                                    input.close();
                                }

                            } else {
                                URL url = new URL(
                                        tempcat.get(_item).getDuongdanServer());
                                Log.d("MainActivity",
                                        "doInBackground: temp vo dey"
                                                + tempcat.get(_item)
                                                .getDuongdanServer());
                                HttpURLConnection con = (HttpURLConnection) url
                                        .openConnection();
                                con.setRequestMethod("GET");
                                con.setDoOutput(true);
                                con.connect();

                                // input stream to read file - with 8k buffer
                                InputStream input = new BufferedInputStream(
                                        url.openStream(), 8192);

                                try {
                                    File imagesFolder = new File(fullPath);
                                    if (!imagesFolder.exists()) {
                                        imagesFolder.mkdirs();
                                    }
                                } catch (Exception e) {
                                    Log.e("saveToExternalStorage()",
                                            e.getMessage());
                                }

                                // deletefile if exist
                                File f = resolveCatalogFile(fullPath,
                                        tempcat.get(_item).getTenfile());
                                if (f.exists()) {
                                    f.delete();
                                }

                                f.createNewFile();

                                // Output stream
                                OutputStream output = new FileOutputStream(f);

                                byte data[] = new byte[1024];

                                while ((count = input.read(data)) != -1) {
                                    // writing data to file
                                    output.write(data, 0, count);
                                }

                                // flushing output
                                output.flush();

                                // closing streams
                                output.close();
                                input.close();
                            }

                            Log.d("MainActivity",
                                    "ishasFile: flag " + flag);
                        } else {
                            // is not pdf
                            return null;

                        }

                    } catch (Exception e) {
                        Log.e("Error: ", e.getMessage());
                        e.printStackTrace();
                    }

                }

            } catch (Exception ex) {
                Model.ThongBao(MainActivity.this, "Thông báo",
                        "Lỗi lấy dữ liệu " + ex.getMessage());
                return null;

            }

            return null;
        }


        /**
         * Runs on the UI thread. It picks the local file either from arr_exist_file or from the
         * catalog name, then opens it through an ACTION_VIEW intent that grants read permission on
         * the URI.
         */
        @Override
        protected void onPostExecute(String file_url) {

            try {
                // _item2 is used because _item may now index arr_exist_file.
                if (tempcat.get(_item2).ispdf()) {
                    String path = "";
                    // làm việc này để biết xe file có lấy được không, online
                    if (connectUtils.hasActiveInternetConnection(MainActivity.this)) {
                        try {
                            // flag is true only when a local copy was matched, and then _item
                            // indexes arr_exist_file.
                            if (hasFiles(fullPath) && flag) {
                                // load file offline

                                File newFile = new File(fullPath + "/" + arr_exist_file.get(_item));

                                path = fullPath + "/" + arr_exist_file.get(_item);
                                Uri photoURI;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // On API 23 and above the file is shared through the
                                    // FileProvider authority string, which must match the provider
                                    // declared for the app; older versions pass a plain file URI.
                                    photoURI = FileProvider.getUriForFile(MainActivity.this,
                                            "geso.best.pdaichnhannew.provider", newFile);
                                } else {
                                    photoURI = Uri.fromFile(newFile);
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(photoURI, getMimeType(newFile.getPath()));
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                                Log.d("MainActivity", "loadfile offline: ");

                            } else {
                                // or load file online
                                File newFile = resolveCatalogFile(fullPath, tempcat.get(_item).getTenfile());

                                path = newFile.getPath();
                                Uri photoURI;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    photoURI = FileProvider.getUriForFile(MainActivity.this,
                                            "geso.best.pdaichnhannew.provider", newFile);
                                } else {
                                    photoURI = Uri.fromFile(newFile);
                                }

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(photoURI, getMimeType(newFile.getPath()));
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                                Log.d("MainActivity", "loadfile online: ");
                            }
                            Model.closeDialog();
                        } catch (Exception e) {
                            Model.ToastTB(MainActivity.this, "loi :" + e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        // When offline, doInBackground skipped matching, so _item is set here to
                        // the position of the chosen catalog's file in arr_exist_file.
                        try {
                            _item = arr_exist_file.indexOf(tempcat.get(_item2).getTenfile());
                            File newFile = new File(fullPath + "/" + arr_exist_file.get(_item));

                            path = fullPath + "/" + arr_exist_file.get(_item);
                            Uri photoURI;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                photoURI = FileProvider.getUriForFile(MainActivity.this,
                                        "geso.best.pdaichnhannew.provider", newFile);
                            } else {
                                photoURI = Uri.fromFile(newFile);
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(photoURI, getMimeType(newFile.getPath()));
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                            Log.d("MainActivity", "loadfile offline:  chế độ offline");
                        } catch (Exception e) {
                            Model.ToastTB(MainActivity.this, "loi :" + e.getMessage());
                            e.printStackTrace();
                        }
                        Model.closeDialog();
                    }

                    // path stays empty if opening the viewer failed before it was set.
                    File f = new File(path);
                    FileChannel outChannel = new RandomAccessFile(f, "rw").getChannel();
                    // lock() blocks until an exclusive lock is held. The tryLock call inside the
                    // same JVM then throws OverlappingFileLockException, so the "ctkhac" log is
                    // the usual outcome. Only the first lock is released, and the channel is not
                    // closed.
                    FileLock fileLock = outChannel.lock();
                    try {
                        fileLock = outChannel.tryLock();
                        Log.d("MainActivity",
                                "onPostExecute: file dc moi boi itself " + path);
                    } catch (OverlappingFileLockException e) {
                        Log.d("MainActivity",
                                "onPostExecute: file dc moi boi ctkhac " + path);
                    } finally {
                        fileLock.release();
                    }
                } else {
                    Model.ThongBao(MainActivity.this, "Thông báo",
                            "Không thể tải được file, vui lòng thử lại");
                }
            } catch (Exception e) {
                Model.ThongBao(MainActivity.this, "Thông báo",
                        "Lỗi lấy dữ liệu " + e.getMessage());

            }
            // The dialog is closed in every case, even when a branch above already closed it.
            Model.closeDialog();
        }

    }

    /**
     * Refreshes the catalog list from the server, records which catalog files are already on disk,
     * and then opens the catalog dialog.
     */
    class DownloadCatalog_AsyncTask extends
            AsyncTask<String, Void, Void> {

        String fullPath = Model.getCatalogPath();
        String noidung;

        @Override
        protected void onPreExecute() {

            try {
                // The list of files on disk is emptied before each refresh and rebuilt in
                // onPostExecute.
                if (arr_exist_file != null && arr_exist_file.size() > 0) {
                    arr_exist_file.clear();
                    Log.d("MainActivity", "onPreExecute:  vo day");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Model.showDialog(MainActivity.this, "Xử lý...",
                    "Đang lấy thông tin Catalog, vui lòng chờ...", false);
        }

        @Override
        protected Void doInBackground(String... item) {
            try {
                if (connectUtils.hasActiveInternetConnection(MainActivity.this)) {
                    // The shared list is cleared on the worker thread while the UI may still hold
                    // it; offline, the old entries are kept.
                    Catalogs.clear();

                    // noidung is assigned inside the Log.d argument, so the server call happens
                    // while that log line is built.
                    Log.d("LinkPdfFromServer", noidung = getAllCatalog());
                    Log.d("fullPath ", fullPath);
                    try {
                        JSONArray jsonArray = new JSONArray(noidung);

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // The catalog field is reused as the current entry while parsing.
                            catalog = new Catalog();

                            // Entries without "duongdan" are still added as empty Catalog objects,
                            // and their ispdf keeps its default.
                            if (jsonObject != null) {
                                if (jsonObject.has("duongdan")) {
                                    try {
                                        String encoded = jsonObject.getString("tenfile");
                                        // URLEncoder encodes a space as '+', which means a space
                                        // only in form data; swapping it for %20 makes the name
                                        // valid in a URL path. For example, "Gia moi.pdf" becomes
                                        // "Gia%20moi.pdf". The raw name is still used for the
                                        // local file.
                                        encoded = URLEncoder.encode(encoded, "UTF-8");
                                        encoded = encoded.replaceAll("\\+", "%20");

                                        catalog.setDuongdanServer(jsonObject.getString("duongdan")
                                                + encoded);
                                        catalog.setTenfile(jsonObject.getString("tenfile"));
                                        // The extension check is case-sensitive on the last 4
                                        // characters, so "a.PDF" counts as not PDF, and names
                                        // shorter than 4 characters are never treated as PDF.
                                        if (catalog.getTenfile() != null
                                                && catalog.getTenfile().length() >= 4) {
                                            String checkis_pdf = catalog
                                                    .getTenfile()
                                                    .substring(
                                                            catalog.getTenfile().length() - 4);
                                            if (checkis_pdf.equals(".pdf")) {
                                                catalog.setIspdf(true);
                                            } else {
                                                catalog.setIspdf(false);
                                            }
                                            Log.d("MainActivity",
                                                    "checkis_pdf: " + checkis_pdf);
                                            Log.d("MainActivity", "catalog.ispdf: "
                                                    + catalog.ispdf());

                                        } else {
                                            catalog.setIspdf(false);
                                        }

                                        catalog.setTen_catalog(jsonObject.getString("ten"));
                                        if (jsonObject.has("Ma")) {
                                            // Spaces in the code "Ma" become %20.
                                            catalog.setMa_catalog(jsonObject.getString("Ma").replace(" ", "%20"));
                                        }

                                        catalog.setDuongdanLocal(fullPath + "/"
                                                + jsonObject.getString("tenfile"));
                                        // ngaysua is stored as the modification date.
                                        catalog.setDateModife(jsonObject.getString("ngaysua"));

                                        Log.d("MainActivity",
                                                "doInBackground: catalog.setDuongdanServer "
                                                        + encoded
                                                        + " catalog.setTen_catalog "
                                                        + catalog.getTen_catalog()
                                                        + " catalog.setDuongdanLocal "
                                                        + catalog.getDuongdanLocal());
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }

                                }
                                Catalogs.add(catalog);

                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {

                // The progress dialog is closed before the lists are built, so an error below
                // shows its message without the dialog.
                Model.closeDialog();

                if (connectUtils.hasActiveInternetConnection(MainActivity.this)) {
                    // Online, the dialog labels come from catalog names, in the same order as
                    // Catalogs, so a chosen position indexes Catalogs.
                    arr_path_local = new CharSequence[Catalogs.size()];
                    for (int i = 0; i < Catalogs.size(); i++) {
                        arr_path_local[i] = Catalogs.get(i).getTen_catalog();
                    }
                } else {
                    // LIST FILES
                    File folder = new File(fullPath);
                    File[] listOfFiles = folder.listFiles();
                    // Offline, the labels are file names on disk. Directory slots stay null, and
                    // listFiles returns null when the folder is missing, which the outer handler
                    // then reports.
                    arr_path_local = new CharSequence[listOfFiles.length];
                    for (int i = 0; i < listOfFiles.length; i++) {
                        if (listOfFiles[i].isFile()) {
                            arr_path_local[i] = listOfFiles[i].getName();
                            System.out.println("File " + listOfFiles[i].getName());
                        } else if (listOfFiles[i].isDirectory()) {
                            System.out.println("Directory " + listOfFiles[i].getName());
                        }
                    }
                }

                File folder = new File(fullPath);
                File[] listOfFiles = folder.listFiles();
                // arr_exist_file is replaced only when the folder has entries; otherwise it stays
                // as cleared in onPreExecute, or stays null.
                if (listOfFiles.length > 0) {
                    arr_exist_file = new ArrayList<>();
                    for (int i = 0; i < listOfFiles.length; i++) {
                        if (listOfFiles[i].isFile()) {
                            arr_exist_file.add(listOfFiles[i].getName());
                            System.out.println("File arr_exist_file " + listOfFiles[i].getName());
                        } else if (listOfFiles[i].isDirectory()) {
                            System.out.println("Directory " + listOfFiles[i].getName());
                        }
                    }
                }
                // searchResults starts as a copy of the full list, so filtering it does not change
                // Catalogs.
                searchResults = new ArrayList<Catalog>(Catalogs);
                // searchResults must be set before the dialog is built, because its adapter takes
                // that list.
                showDialogCaltalog();
            } catch (Exception e) {
                Model.ThongBao(MainActivity.this, "Thông báo",
                        "Lỗi lấy dữ liệu " + e.getMessage());
            }
        }

    }
}
