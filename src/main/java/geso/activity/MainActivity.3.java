package geso.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;
import geso.info.KhachHangList;
import geso.info.MainInfo;
import geso.info.TuyenBanHangList;
import geso.json.JSONArray;
import geso.json.JSONException;
import geso.model.DaiDienKinhDoanh;
import geso.model.KhachHang;
import geso.model.KhaoSat;
import geso.model.KhaoSatCauHoi;
import geso.model.Model;
import geso.model.Tuyenbanhang;
import geso.pdaopv.QuestionListActivity;
import geso.pdaopv.QuestionListFragment;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {

	public static boolean daKhoiTao = false;
	public int sothongbao = -1;
	public static MainInfo info;
	public static boolean dangXuLy = false;
	public static List<Tuyenbanhang> tbhList = new ArrayList<Tuyenbanhang>();// tuyenbanhang
	public static List<KhachHang> khList = new ArrayList<KhachHang>();// khach hang trong tbh
	public static String tbhId = "";// id tuyen ban hang hien tai
	TextView titleView = null;
	
	public boolean checkRunOnline() {
		if (info.runOnline == false) {
			Model.ThongBao(this, "Thông Báo", "Chức năng này chỉ chạy ở chế độ online!");
			dangXuLy = false;
		}
		return info.runOnline;
	}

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
				// needs a Looper, such as dialogs or Handlers, does not throw; Looper.loop then
				// keeps the thread alive and never returns on its own.
				Looper.prepare();
				// The result is stored before the handler is signalled, so the handler reads the
				// already updated change flag.
				info.thayDoiOnlineOffline = KiemTraOnlineOfflineServer(flag);
				// The flag is passed through as the message what value, so the handler can tell a
				// silent check (0) from one that showed the progress dialog.
				KiemTraOnlineOfflineHandler.sendEmptyMessage(flag);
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

	private List<KhaoSatCauHoi> cauhoiList;
	private KhaoSat[] cauhoiList1;
	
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
}
