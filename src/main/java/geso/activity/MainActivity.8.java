package geso.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;
import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.KhaoSat;
import geso.model.Model;
import geso.model.ThongBao;
import geso.model.Tuyenbanhang;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity
{
	public static List<Tuyenbanhang> tbhList = new ArrayList<Tuyenbanhang>();

	public static boolean dangXuLy = false;

	public static MainInfo info;
	public static String message = "";

	public static List<ThongBao> thongbaoList = new ArrayList<ThongBao>();
	public static ThongBao thongbao = null;
	public static List<KhaoSat> khaosatList = new ArrayList<KhaoSat>();
	
	Spinner tuyenbanhangSpinner = null;

	String npp_result = "";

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
				
				dangXuLy = false;
			}
		});
		builder.show();
	}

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
						// or Model helpers may create a Handler or Toast; Looper.loop() then keeps
						// this thread alive after the result is posted.
						Looper.prepare();
						npp_result = info.npp.XacDinhToaDo(info, lat, lng);
						// The result string is shown on the UI thread by uiNhaPhanPhoiCallback,
						// which reads npp_result after this assignment; setting npp_result before
						// sending the message is what makes the dialog show the new text.
						uiNhaPhanPhoiCallback.sendEmptyMessage(0);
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

	/**
	 * This handler is created on the thread that builds the activity, so handleMessage runs on the
	 * UI thread and may show dialogs; the message number is ignored.
	 */
	private Handler uiNhaPhanPhoiCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Model.ThongBao(MainActivity.this, "Thông Báo", npp_result);
			Model.closeDialog();
		}
	};

	/* NGHI TRUA */
	private void NghiTrua()
	{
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
				Looper.loop();
			}
		}.start();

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
				Looper.loop();
			}
		}.start();

		dangXuLy = false;
	}

	/**
	 * Both lunch-break actions share this handler; message is reset to empty after display so a
	 * later action never shows stale text.
	 */
	private Handler uiNghiTrua = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			dangXuLy = false;
			Model.ThongBao(MainActivity.this, "Thông Báo", message);
			message = "";
			Model.closeDialog();
		}
	};

	/* THONG BAO */
	ImageView ImageViewThongBao = null;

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

	private Handler uiTaiDanhSachThongBaoCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Model.closeDialog();
			ThongBao_HienDanhSach();
		}
	};

	/*
	 * CHECK THONG BAO CON LAI Function nay kiem tra con thong bao chua doc
	 * nao ngoai thong bao vua chon hay khong
	 */
	public boolean checkSoThongBaoConLai(List<ThongBao> total, int pos)
	{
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
	 * Runs on the UI thread after the background load, closing the progress dialog before showing
	 * the survey list.
	 */
	private Handler uiTaiDanhSachKhaoSatCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Model.closeDialog();
			KhaoSat_HienDanhSach();
		}
	};

}
