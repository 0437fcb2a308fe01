package geso.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.util.Log;
import geso.info.MainInfo;
import geso.model.DaiDienKinhDoanh;
import geso.model.DonHang;
import geso.model.DontrahangList;
import geso.model.KhachHang;
import geso.model.Model;
import geso.model.Tuyenbanhang;
import geso.my_service.BackgroundService;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity
{
	public static MainInfo info;
	
	boolean xacdinhTD = false;
	public int loaict = 0;
	/**
	 * Shared re-entry guard: each action sets it while running and must clear it on every exit
	 * path, or later menu taps are ignored.
	 */
	public static boolean dangXuLy = false;

	public static List<Tuyenbanhang> tbhList = new ArrayList<Tuyenbanhang>();
	public static String khId = "";
	public static String ktToadoKhMessage = "";

	Location location = null;
	int ktToaDoKh = -1;
	String result = "";
	String resultcheck_ch = "";

	public static DontrahangList dontrahang;

	/**
	 * With xacdinhTD true this only tests whether the customer already has coordinates (both lat
	 * and lon above zero); otherwise it records a visit and, on success, stops tracking and ends
	 * the visit.
	 */
	private void updateLocation(boolean xacdinhTD)
	{
		if (!info.runOnline)
		{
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
				LoginActivity.DungXacDinhToaDo();
				stopViengTham();
			}
			this.xacdinhTD = xacdinhTD;
		}
	}

	private void compareLocation()
	{
		if (!info.runOnline)
			resultcheck_ch = "Chức năng này không chạy ở chế độ offline!";
		else
			resultcheck_ch = info.ddkd.CheckLocationChupHinh(info);
	}

	private void checkToaDo(boolean laDonHang)
	{
		info.ktToadoKhMessage = "";
		if (info.runOnline)
			checkToaDoThat(laDonHang);
		else
			checkToaDoTest(laDonHang);
	}

	private void checkToaDoTest(boolean laDonHang)
	{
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
		info.ddkd = new DaiDienKinhDoanh();
		info.ddkd.setDdkdId(info.ddkdId);
		info.ddkd.setKhId(info.khId);
		Map<String, Object> param = new LinkedHashMap<String, Object>();
        param.put("ddkdId", info.ddkdId);
        param.put("khId", info.khId);
		MyAsyncTask mta = new MyAsyncTask(info, param, "KhachHang_RoiKhoi", true, this);
		mta.setOnResultsListener(new GetResponse() {
			// The guard is cleared only on failure; on success it stays set.
			public void getData(String response, boolean faild) {
				Log.d("Response", "----------"+response);
				if (faild) {
					Model.ThongBao(MainActivity.this, "Thông Báo", response);
					dangXuLy = false;
				}
			}
		});
		mta.execute();

	}
	
	private void NhapTonKho()
	{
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
		Model.showDialog(MainActivity.this, "Xử lý...", "Đang kiểm tra vị trí của bạn, vui lòng chờ...", false);

		// Runs off the UI thread because compareLocation calls the server. The thread prepares a
		// Looper so code needing one can run here, and Looper.loop then keeps the thread alive
		// after the result is posted.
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
				Looper.loop();
			}
		}.start();
	}
	
	private void Ykienkhachhang()
	{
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
				Looper.loop();
			}
		}.start();
	}
	
	private void getInfoDonHang()
	{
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
}
