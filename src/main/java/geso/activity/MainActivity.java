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

public class MainActivity extends Activity {

	private static final String TAG = "MainActivity";
	
	public static MainInfo info;

	public static List<Tuyenbanhang> tbhList = new ArrayList<Tuyenbanhang>();
	public final static List<Tuyenbanhang> dstbhList = new ArrayList<Tuyenbanhang>();

	public static List<KhachHang> khList = new ArrayList<KhachHang>();
	public static List<String> khMaList = new ArrayList<String>();

	public static String khNew="";
	public static String khId = "";
	public static String ktToadoKhMessage = "";

	public static int tbhPos = -1;
	public static String tbhId = "";


	public static boolean dangXuLy = false;

	public static boolean daKhoiTao = false;
	public static DontrahangList dontrahang;

	public static final int checkViengThamInteval = 10000; // moi 10s thi kiem
															// tra xem da vieng
															// tham chua
	public static CountDownTimer checkViengThamTimer;

	public static final int checkOnlineTimerInteval = 4 * 60 * 1000;
	public static CountDownTimer checkOnlineTimer;

	public static final int dongBoXuongTimerInteval = 13 * 60 * 1000;
	public static CountDownTimer dongBoXuongTimer;

	public static final int checkToaDoTimerInteval = 5 * 60 * 1000;
	public static CountDownTimer checkToaDoTimer;

	// bien luu lai trang thai dang nhap (online, offline) truoc do de phuc vu
	// cho tinh nang dang nhap

	public static boolean daDangNhapOnline = false;
	ArrayList<Catalog> Catalogs;
	ArrayList<Catalog> searchResults;
	public List<String> arr_exist_file;
	public CharSequence[] arr_path_local;
	EditText btn_ok;
	Catalog catalog;
	Button btn_back, btn_back2;
	public boolean isReset = false;
	public int count = 0;
	ImageView ImageViewThongBao;
	TextView titleView;
	AutoCompleteTextView autoKH;

	public static String message = "";
	public static boolean needToReloadKhachHang = false;
	public static List<ThongBao> thongbaoList = new ArrayList<ThongBao>();
	public static ThongBao thongbao = null;

	public static List<KhaoSat> khaosatList = new ArrayList<KhaoSat>();
	public static KhaoSat khaosat = null;

	public int sothongbao = -1;

	Location location = null;
	public ConnectUtils connectUtils;

	LinearLayout imgKhachHang, imgTrahang, imgKhaoSat, imgKiemKho, imgViengTham, imgBanHang, imgRoiDi;
	LinearLayout imgThongBao, imgBaoCao, imgLoadTuyen, imgChupAnh;
	LinearLayout imgSinhNhat, imgNhaPhanPhoi, imgDangKyTBKM;
	LinearLayout imgXdtdKh, imgcauhoidn, imgCatalog;
	LinearLayout imgCtkm, imgXemDuLieu;
	LinearLayout imgGhichu;
	LinearLayout viewmap;

	Button imageViewXDTD, imageViewroidi, imageViewviengtham, chuGiaiBtn;

	protected int datraloicauhoi = 0;

	static Button btnSync;

	Spinner tuyenbanhangSpinner;
	ImageButton btnRemoveSanPham;

	MyArrAdapter tbhAA;
	List<String> tbhArr;

	FilterWithSpaceAdapter<String> khAA;
	List<String> khArr;

	/*
	 * 0 nam ngoai tuyen khi gio lam viec tu 6h den 20h 1 bat ra kho hang vi cua
	 * hang nam trong tuyen, gio lam viec tu 6h den 20h 2 cua hang dang trong
	 * gio nghi , (tu 20h den 6h) 3 cua hang ngoai tuyen, gio lam viec tu 6h den
	 * 20h
	 */
	int ktToaDoKh = -1;

	boolean flag = false;

	boolean xacdinhTD = false;
	String result = "";

	public int loaict = 0;

	String resultcheck_ch = "";

	String npp_result = "";

	Menu myMenu = null;

	TextView distanceKH = null;

	DDKDLocation_AsyncTask oValue = null;
	
	public boolean flagIs_searchcat=false;
	public List<KhachHang> khListSN = new ArrayList<KhachHang>();
	public CustomListAdapterKHSN adapterKHSN,adapterKHSN2,adapterKHSN3,adapterKHSN4;
	ArrayList<KHSN> khsns = new ArrayList<KHSN>();
	ArrayList<KHSN> khsns2 = new ArrayList<KHSN>();
	ArrayList<KHSN> khsns3 = new ArrayList<KHSN>();
	ArrayList<KHSN> khsns4 = new ArrayList<KHSN>();
	public CustomListAdapterDialog adapterDialog;
	LinearLayout layout1,layout2,layout3,layout4; 
	TextView tvSolution1,tvSolution2,tvSolution3,tvSolution4;

	public class MyArrAdapter extends ArrayAdapter<String> {
		private ArrayList<String> objects = new ArrayList<String>();

		public MyArrAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			this.objects.addAll(objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			if (v != null) {

				if (v instanceof TextView) {
					((TextView) v).setTypeface(Typeface.DEFAULT_BOLD);
				}
			}
			return v;
		}
	}

	private class DDKDLocation_AsyncTask extends AsyncTask<String, Void, Void> {
		int action = 0;
		String rs = "";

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

	private Handler KiemTraOnlineOfflineHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Model.closeDialog();

			khId = info.khId;
			count++;
			Log.d("Main activty", "vao action count=" + count);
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
	
	private List<KhaoSatCauHoi> cauhoiList;
	private KhaoSat[] cauhoiList1;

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
}
