/*
 * Drives the start of the app through the local server and asserts on both the requests it sends
 * and what the screens show. It covers sign-in success and each way sign-in is refused, switching
 * distributors and reloading routes, loading customers for the current route, and checking a
 * chosen customer's displays and distance. It also covers the unread notice icon and notification,
 * the birthday lists, the five-minute position upload, and exiting from the menu. Most tests start
 * from login() with the default replies and override only the method under test.
 */
package geso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import geso.activity.LoginActivity;
import geso.activity.MainActivity;
import geso.best.pdaichnhannew.R;
import geso.model.Model;
import geso.my_service.BackgroundService;

import java.io.File;
import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start: signing in, the main screen's distributor, routes, customers, notices and birthdays. */
public class StartTest extends AppTest {
	private static String title(MainActivity main) {
		// The title text is where the chosen distributor's name appears.
		return ((TextView) main.findViewById(R.id.textTitle)).getText().toString();
	}

	@Test
	public void logsInAndShowsTheDistributor() {
		MainActivity main = login();
		assertEquals("tdv01", server.last("DangNhap").params.get("username"));
		assertEquals("FiRe-2017-12-27", server.last("DangNhap").params.get("buildVersion"));
		// The distributor list is requested with the ddkdId from the sign-in reply. The first
		// distributor's id, 1, then drives the route request.
		assertEquals("100", server.last("getNhaPhanPhoiList").params.get("ddkdId"));
		until(() -> title(main).contains("NPP Một"));
		assertEquals("1", server.last("getTuyenBanHangList").params.get("nppId"));
	}

	@Test
	public void refusesAnEmptyNameAWrongPasswordAndAFailedCall() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		// With the name field empty, the check happens before any request, which is why nothing
		// reaches the server.
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("Vui lòng nhập tên đăng nhập!", message());
		assertNull(server.last("DangNhap"));

		// A RESULT of 0 makes the app show the reply's MSG as its message.
		reply("DangNhap", text("[{\"RESULT\":\"0\",\"MSG\":\"Sai mật khẩu\"}]"));
		((EditText) login.findViewById(R.id.txtUser)).setText("tdv01");
		login.findViewById(R.id.btnLogin).performClick();
		sent("DangNhap");
		until(() -> "Sai mật khẩu".equals(message()));

		// With the reply removed the call faults, the connection message appears, and sign-in
		// stops before the distributor request.
		new File(data, "DangNhap.xml").delete();
		login.findViewById(R.id.btnLogin).performClick();
		until(() -> message().startsWith("Không kết nối được máy chủ!"));
		assertNull(server.last("getNhaPhanPhoiList"));
	}

	@Test
	public void choosesAnotherDistributorAndReloadsItsRoutes() {
		MainActivity main = login();
		until(() -> MainActivity.tbhList.size() == 2);
		main.findViewById(R.id.textTitle).performClick();
		// Item 2 of the distributor dialog leads to the second distributor. Exactly one route
		// request with nppId 2 must follow.
		choose(2);
		until(() -> title(main).contains("NPP Hai"));
		until(() -> server.requests().stream().filter(r -> r.method.equals("getTuyenBanHangList")
				&& "2".equals(r.params.get("nppId"))).count() == 1);
	}

	@Test
	public void loadsRoutesThenTheChosenRoutesCustomers() throws Exception {
		MainActivity main = login();
		until(() -> MainActivity.tbhList.size() == 2);
		// The route marked current is drawn selected and its customers load.
		until(() -> "11".equals(server.last("getKhachHangList").params.get("tbhId")));

		// The new list has a single route, which is marked current, so the reload both replaces
		// the list and loads customers for route 12.
		reply("getTuyenBanHangList", text("[{\"tbhId\":\"12\",\"tbhTen\":\"Tuyến Thứ 4\",\"tbhCurrent\":\"1\",\"ngayId\":\"4\"}]"));
		main.findViewById(R.id.imgLoadTuyen).performClick();
		until(() -> MainActivity.tbhList.size() == 1 && MainActivity.tbhList.get(0).getId().equals("12"));
		until(() -> "12".equals(server.last("getKhachHangList").params.get("tbhId")));
		// The customer list starts with its prompt.
		until(() -> MainActivity.khList.size() == 3);
		// Index 1 is the first customer from the reply, because index 0 holds the prompt.
		assertEquals("Tạp hóa An", MainActivity.khList.get(1).getTenKh());
	}

	@Test
	public void choosingACustomerChecksItsDisplaysAndShowsTheDistance() throws Exception {
		reply("checkChupHinhTBKH", "CTTB Tết");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// The position is 0.0005 degrees of latitude from customer 501 at the same longitude. At
		// about 111 km per degree, that is roughly 55 m.
		fix.setLatitude(10.1005);
		fix.setLongitude(106.1);
		LoginActivity.gpsLocation = fix;
		MainActivity main = loginAndPick(0, 1);
		assertEquals("501", MainActivity.info.khId);
		assertEquals("501", sent("checkChupHinhTBKH").params.get("khId"));
		// The text of the checkChupHinhTBKH reply ends up at the end of the message box.
		until(() -> message() != null && message().endsWith("CTTB Tết"));
		// 55 m away: close enough to visit, and the map panel shows.
		until(() -> ((TextView) main.findViewById(R.id.distanceKH)).getText().toString()
				.equals("Bạn có thể viếng thăm khách hàng hiện tại!"));
		assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.viewmap).getVisibility());
	}

	@Test
	public void unreadNoticesChangeTheIconAndNotify() throws Exception {
		// A count of 3 unread notices is expected to raise one notification and switch the icon to
		// info2_new.
		reply("ThongBao_GetThongBaoChuaDoc", "3");
		MainActivity main = login();
		sent("ThongBao_GetThongBaoChuaDoc");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		until(() -> shadowOf(nm).size() == 1);
		assertEquals(R.drawable.info2_new,
				shadowOf(((ImageView) main.findViewById(R.id.ImageViewThongBao)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void listsBirthdayCustomersByPartOfTheMonth() throws Exception {
		String thang = String.format("%02d", Model.getCurrentMonth());
		// "% 12 + 1" wraps December to January. For example, month 12 gives 12 % 12 + 1 = 1, shown
		// as "01".
		String thangSau = String.format("%02d", Model.getCurrentMonth() % 12 + 1);
		// Two birthdays fall this month on days 5 and 15, and one falls next month on day 3. Each
		// of the three lists is expected to hold exactly one of them.
		reply("getKhachHangListSN", table(birthday("601", "Chị Lan", "1990-" + thang + "-05", "5"),
				birthday("602", "Anh Minh", "1985-" + thang + "-15", "15"),
				birthday("603", "Cô Hoa", "1979-" + thangSau + "-03", "3")));
		MainActivity main = login();
		main.findViewById(R.id.imgSinhNhat).performClick();
		sent("getKhachHangListSN");
		until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.listviewkhsn) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(1, ((ListView) d.findViewById(R.id.listviewkhsn)).getCount());
		assertEquals(1, ((ListView) d.findViewById(R.id.listviewkhsn2)).getCount());
		assertEquals(1, ((ListView) d.findViewById(R.id.listviewkhsn4)).getCount());
	}

	private static String birthday(String id, String ten, String ngaysinh, String ngay) {
		// Besides the birthday fields, the row carries the same customer columns the app reads
		// from the customer list.
		return row("KHID", id, "KHTEN", ten, "DIACHI", "HN", "ngaysinh", ngaysinh, "ngay", ngay, "SODIENTHOAI", "09",
				"DACHUPANH", "0", "LAT", "0", "LON", "0", "XUATKHAU", "0", "TANSO", "F4", "TINHCHIETKHAU", "0",
				"loaiNPP", "0", "THANHTOAN", "0", "DAVT", "0", "KHONGKYHOPDONG", "0");
	}

	@Test
	public void sendsThePositionEveryFiveMinutes() {
		MainActivity main = login();
		// Signing in is expected to start BackgroundService, and to start it as the next started
		// service.
		assertEquals(BackgroundService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(21.03);
		fix.setLongitude(105.85);
		LoginActivity.ddkdLocation = fix;
		// Advancing the looper clock by five minutes lets the periodic sender run once. It sends
		// the latitude and longitude of ddkdLocation as text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals("21.03", sent("guiToaDoDDKD").params.get("lat"));
		assertEquals("105.85", server.last("guiToaDoDDKD").params.get("lon"));
	}

	@Test
	public void logsOutFromTheMenu() {
		MainActivity main = login();
		main.findViewById(R.id.btnChuGiai).performClick();
		// A custom SecurityManager turns System.exit into an exception and records its status, so
		// the test process keeps running. checkPermission is left empty so every other action
		// stays allowed, and the old manager is restored in finally.
		SecurityManager old = System.getSecurityManager();
		// The code starts at -1, so the assertion fails if exit is never called.
		int[] code = { -1 };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				code[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			choose(2);
		} catch (SecurityException e) {
			// System.exit was called.
		} finally {
			System.setSecurityManager(old);
		}
		assertEquals(0, code[0]);
	}
}
