/*
 * Runs the sign-in flow and owns the location state for the whole app. onCreate asks for runtime
 * permissions and starts location listening; the login button then posts the user name and
 * password through MyAsyncTask. A RESULT of 1 fills the session, and TaiNppTask then picks a
 * distributor and opens MainActivity with the session as the info extra. The static fields are
 * shared with other screens: the listener writes the latest positions into them, and the two
 * XacDinhToaDo methods toggle dungXDTD.
 */
package geso.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.DaiDienKinhDoanh;
import geso.model.Model;
import geso.model.NhaPhanPhoi;
import geso.util.ConnectUtils;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The start: signs the representative in against the server named by R.string.server_url, loads
 * the distributors, and opens the main screen. It also keeps the device positions the other
 * screens read.
 */
public class LoginActivity extends Activity {
	/**
	 * Replaced with a new session at each sign-in attempt, before the server has answered.
	 */
	public static MainInfo info;
	/**
	 * Kept current by the listeners. ddkdLocation only follows GPS fixes.
	 */
	public static Location gpsLocation, networkLocation, ddkdLocation;
	public static LocationManager locationManager;
	public static boolean dangDongBoXuong = false;
	/** Set once the position check passed for the current customer; choosing a customer clears it. */
	public static boolean dungXDTD = false;
	/** The last sign-in reply's RESULT and MSG. */
	public static String msg = "", result = "";

	private static LocationListener gpsListener, networkListener;
	/** Set once both providers took their listener; until then each BatCheckGPS call tries again. */
	private static boolean dangNghe;

	EditText txtUser, txtPass;
	Button btnLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Runtime permission requests exist from API 23 onward. The answer is not awaited, so
		// BatCheckGPS can run before location access is granted. It then fails inside its try
		// block, which leaves dangNghe false so that a later call tries again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			requestPermissions(new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION,
					android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
					android.Manifest.permission.READ_PHONE_STATE }, 0);
		BatCheckGPS(this);

		txtUser = (EditText) findViewById(R.id.txtUser);
		txtPass = (EditText) findViewById(R.id.txtPass);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DangNhap();
			}
		});
	}

	private void DangNhap() {
		final String user = txtUser.getText().toString().trim();
		if (user.length() == 0) {
			Model.ThongBao(this, "Thông báo", "Vui lòng nhập tên đăng nhập!");
			return;
		}
		final MainInfo mi = new MainInfo();
		// The server address comes from app resources, not from user input.
		mi.url = getString(R.string.server_url);
		mi.TenDangNhap = user;
		info = mi;

		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("username", user);
		params.put("password", txtPass.getText().toString());
		MyAsyncTask task = new MyAsyncTask(mi, params, "DangNhap", true, this);
		task.add_on = true;
		task.setOnResultsListener(new GetResponse() {
			public void getData(String data, boolean success) {
				if (!success) {
					Model.ThongBao(LoginActivity.this, "Lỗi", "Không kết nối được máy chủ!\n" + data);
					return;
				}
				try {
					// The reply is a JSON array whose first object carries RESULT and MSG. Only a
					// RESULT of "1" counts as success; otherwise MSG is shown.
					JSONObject kq = new JSONArray(data).getJSONObject(0);
					result = kq.getString("RESULT");
					msg = kq.getString("MSG");
					if (!result.equals("1")) {
						Model.ThongBao(LoginActivity.this, "Thông báo", msg);
						return;
					}
					mi.ddkdId = kq.getString("ddkdId");
					// Only the id is known at this point, so the other fields are set to empty
					// strings.
					mi.ddkd = new DaiDienKinhDoanh(mi.ddkdId, "", "", "", "");
					mi.runOnline = true;
					MainActivity.daDangNhapOnline = true;
					// Distributors are loaded with the same session object, so the id just set
					// travels with it.
					new TaiNppTask().execute(mi);
				} catch (Exception e) {
					Log.d("LoginActivity", "DangNhap: " + e.getMessage());
					Model.ThongBao(LoginActivity.this, "Lỗi", "Không đọc được kết quả đăng nhập!");
				}
			}
		});
		task.execute();
	}

	/** Loads the distributors, takes the first one, then opens the main screen. */
	private class TaiNppTask extends AsyncTask<MainInfo, Void, MainInfo> {
		@Override
		protected void onPreExecute() {
			Model.showDialog(LoginActivity.this, "Đăng nhập", "Đang tải nhà phân phối...", false);
		}

		@Override
		protected MainInfo doInBackground(MainInfo... mi) {
			// With two or more entries, the first real distributor at index 1 is taken. With a
			// single entry, index 0 is used.
			List<NhaPhanPhoi> list = new NhaPhanPhoi().getNppOfDdkdList(mi[0]);
			mi[0].nppList = list;
			// Index 0 is the "choose a distributor" entry.
			mi[0].npp = list.get(list.size() > 1 ? 1 : 0);
			mi[0].nppId = mi[0].npp.getId();
			return mi[0];
		}

		@Override
		protected void onPostExecute(MainInfo mi) {
			Model.closeDialog();
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			// MainInfo travels as the Serializable extra that RootActivity reads back.
			intent.putExtra("info", mi);
			startActivity(intent);
			// The login screen closes, so pressing back from the main screen does not return here.
			finish();
		}
	}

	/** Starts listening for GPS and network positions; once both took their listener, later calls change nothing. */
	public static void BatCheckGPS(Context context) {
		// Returns early only when both providers have already accepted a listener. A failed
		// attempt leaves dangNghe false, so the next call tries again.
		if (locationManager != null && dangNghe)
			return;
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		// The same two listener objects are reused across calls, so a retry registers them again
		// rather than creating new ones.
		if (gpsListener == null) {
			gpsListener = new Listener(true);
			networkListener = new Listener(false);
		}
		try {
			// Asks for updates at most every 5000 ms with no minimum distance, so each fix is
			// reported regardless of movement.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, gpsListener);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, networkListener);
			dangNghe = true;
		} catch (Exception e) {
			Log.d("LoginActivity", "BatCheckGPS: " + e.getMessage());
		}
	}

	public static boolean checkNetwork(MainInfo info, Context context) {
		return new ConnectUtils().hasActiveInternetConnection(context);
	}

	public static void DungXacDinhToaDo() {
		dungXDTD = true;
	}

	public static void TiepTucXacDinhToaDo(boolean khChuaCoToaDo) {
		dungXDTD = false;
	}

	/**
	 * One class serves both providers; the gps flag decides which static field a fix is stored in.
	 */
	private static class Listener implements LocationListener {
		final boolean gps;

		Listener(boolean gps) {
			this.gps = gps;
		}

		public void onLocationChanged(Location location) {
			if (gps) {
				gpsLocation = location;
				ddkdLocation = location;
			} else {
				networkLocation = location;
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	}
}
