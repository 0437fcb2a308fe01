package geso.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import geso.best.pdaichnhannew.R;
import geso.info.KhachHangList;
import geso.info.MainInfo;
import geso.info.TuyenBanHangList;
import geso.model.Catalog;
import geso.model.KhachHang;
import geso.model.Model;
import geso.model.ThongBao;
import geso.model.Tuyenbanhang;
import geso.my_service.BackgroundService;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity
{
	public static MainInfo info;
	public static List<Tuyenbanhang> tbhList = new ArrayList<Tuyenbanhang>();
	public static List<KhachHang> khList = new ArrayList<KhachHang>();
	public static List<String> khMaList = new ArrayList<String>();
	public static String khId = "";// khách hàng id
	public static String tbhId = "";// tuyến bán hàng id
	static Button btnSync = null;
	ArrayList<Catalog> Catalogs;
	public static boolean daKhoiTao;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		Log.d("MainActivity.onCreate", "running!");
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
			System.exit(0);
		}

		// dangXuLy and daKhoiTao are static, so they outlive the activity; they are reset here so
		// a flag left true by a previous instance cannot block every button.
		dangXuLy = false;
		daKhoiTao = false;
		/* Event Listen for execute */
		titleView = (TextView) findViewById(R.id.textTitle);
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
				ChuongtrinhTb();
			}
		});
		imgThongBao.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				KiemTraOnlineOffline(19);
			}
		});

		capNhatToaDoServer();
		capNhatOnlineOffline();
		imgGhichu.setOnClickListener(new OnClickListener()
		{
			@SuppressWarnings("deprecation")
			public void onClick(View arg0)
			{
				KiemTraOnlineOffline(16);
			}
		});
		imgTrahang.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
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
				KiemTraOnlineOffline(6);

			}
		});
		imgXemDuLieu.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{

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
				TaiKHSN("");

			}
		});
		imgKhachHang.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{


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

				// The route list is cleared before the busy check, so even an ignored tap empties
				// it.
				tbhList.clear();
				if (dangXuLy)
					return;
				dangXuLy = true;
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

		Catalogs = new ArrayList<Catalog>();
		imgCatalog.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				new DownloadCatalog_AsyncTask().execute("");
			}
		});



		// Assumes info.nppList has at least one entry; an empty list throws here during startup.
		Log.d("MainActivty test",
						"tennpp  " + info.nppList.get(0).getTen() + info.nppList.get(0).getId() + "--" + info.nppId);
		initConf();
		InitFolderPDF();
		// Startup order: configuration and the PDF folder first, then customer data and the check
		// with code 21. daKhoiTao is set only after these calls, so code that checks it can tell
		// startup calls from later taps.
		TaiThongTinKhachHang("");

		KiemTraOnlineOffline(21);
		daKhoiTao = true;
		startService(new Intent(this, BackgroundService.class));

		// khoi tao canh bao GPS
		LoginActivity.BatCheckGPS(this);
		TaiKHSN("");
	}

	// end oncreate

	public static boolean dangXuLy;
	public boolean isReset = false;
	Spinner tuyenbanhangSpinner = null;
	LinearLayout imgKhachHang, imgChupAnh, imgTrahang, imgcauhoidn, imgBanHang, imgXemDuLieu, imgKiemKho, imgLoadTuyen,
					imgXdtdKh,
					imgViengTham, imgRoiDi, imgNhaPhanPhoi, imgGhichu, imgBaoCao,
					imgSinhNhat, imgCtkm, imgKhaoSat, imgThongBao, imgDangKyTBKM,
					imgCatalog, viewmap;
	Button chuGiaiBtn;
	ImageButton btnRemoveSanPham = null;
	Button imageViewXDTD;
	Button imageViewviengtham;
	Button imageViewroidi;
	List<String> tbhArr = null;
	List<String> khArr = null;
	boolean flag = false;
	ImageView ImageViewThongBao = null;
	TextView titleView = null;
	TextView distanceKH = null;

}
