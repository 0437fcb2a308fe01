/*
 * Checks the two customer-location screens against a faked device position. Before every test a
 * fine-location grant and a static LoginActivity fix are set, and the fix is cleared after each
 * test because that static field outlives a test. The route map lists routes, reloads customers
 * for the chosen one and puts the device marker first. The locate screen centres on the fix,
 * follows My Location to a newer fix and saves it for the picked customer. An already located
 * customer never opens that screen.
 */
package geso.customers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import geso.AppTest;
import geso.activity.LoginActivity;
import geso.activity.MainActivity;
import geso.activity.ToadoKHMapActivity;
import geso.activity.ToadotuyenKH;
import geso.best.pdaichnhannew.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ToaDoKhachHangTest extends AppTest {
	@Before
	public void deviceFix() {
		// Granted before each test so the location screens run with fine-location permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LoginActivity.gpsLocation = fix(10.25, 106.75);
	}

	@After
	public void noFix() {
		// Clearing the static fix keeps it from carrying into later tests in the same process.
		LoginActivity.gpsLocation = null;
	}

	@Test
	public void mapsTheCustomersOfTheChosenRoute() throws Exception {
		MainActivity main = login();
		main.findViewById(R.id.imgKhachHang).performClick();
		choose(0);
		ToadotuyenKH map = next(main, ToadotuyenKH.class);
		Spinner sp = (Spinner) map.findViewById(R.id.spinnerTbh);
		// The route adapter fills asynchronously, so the test waits for both entries before
		// reading the selection.
		until(() -> sp.getAdapter() != null && sp.getAdapter().getCount() == 2);
		assertEquals("Tuyến Thứ 3", sp.getSelectedItem());

		int before = server.requests().size();
		sp.setSelection(0);
		// Only requests after the selection are scanned, so an earlier customer load cannot end
		// the wait.
		until(() -> server.requests().subList(before, server.requests().size()).stream().anyMatch(r -> r.method.equals("getKhachHangList")));
		settle();
		// Choosing entry 0 requests the customers of route id 10.
		assertEquals("10", server.last("getKhachHangList").params.get("tbhId"));
		List<Marker> markers = map(((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map))).getMarkers();
		// Three markers: the device's own first, then one per customer of the route.
		assertEquals(3, markers.size());
		assertEquals("Vị trí của tôi", markers.get(0).getTitle());
		assertEquals(10.25, markers.get(0).getPosition().latitude, 0);
		assertEquals(10.1, markers.get(1).getPosition().latitude, 0);
		assertEquals("1 Lê Lợi", markers.get(1).getTitle());
	}

	@Test
	public void locatesTheCustomerAndSavesThePin() throws Exception {
		reply("KhachHang_XacDinhToaDo", "Cập nhật vị trí thành công!");
		MainActivity main = loginAndPick(1, 2);
		main.findViewById(R.id.ImageViewXdtdKh).performClick();
		ToadoKHMapActivity a = next(main, ToadoKHMapActivity.class);
		settle();
		// This screen uses the platform MapFragment, while the route map uses the support one;
		// map() accepts either.
		GoogleMap map = map((MapFragment) a.getFragmentManager().findFragmentById(R.id.mapa));
		assertEquals(10.25, map.getMarkers().get(0).getPosition().latitude, 0);
		assertEquals(106.75, map.getCameraTarget().longitude, 0);

		// My Location moves the pin to the device's newer fix.
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		// Every provider gets the newer fix, so whichever one the screen queries returns latitude
		// 10.5.
		for (String p : lm.getAllProviders())
			shadowOf(lm).setLastKnownLocation(p, fix(10.5, 106.5));
		map.clickMyLocationButton();
		List<Marker> m = map.getMarkers();
		// The moved pin is the last marker in the list.
		assertEquals(10.5, m.get(m.size() - 1).getPosition().latitude, 0);

		a.findViewById(R.id.btnLuuTD).performClick();
		assertEquals("10.5", sent("KhachHang_XacDinhToaDo").params.get("lat"));
		// The save carries the pin's latitude as a string and the picked customer's id.
		assertEquals("502", server.last("KhachHang_XacDinhToaDo").params.get("khId"));
		assertEquals("Cập nhật vị trí thành công!", message());
	}

	@Test
	public void aLocatedCustomerIsNotLocatedAgain() {
		MainActivity main = loginAndPick(1, 1);
		main.findViewById(R.id.ImageViewXdtdKh).performClick();
		until(() -> message() != null && message().startsWith("Khách hàng này đã được xác định tọa độ"));
		// Every started intent is drained, so any launched activity component would fail the test.
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null;)
			assertEquals(null, i.getComponent()); // only the permission request
	}

	private static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// The fix's time is set to now.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/**
	 * Collects the map through the async callback; settle() lets it run, and get(0) throws if it
	 * has not.
	 */
	private static GoogleMap map(Object fragment) {
		List<GoogleMap> got = new ArrayList<>();
		if (fragment instanceof MapFragment)
			((MapFragment) fragment).getMapAsync(got::add);
		else
			((SupportMapFragment) fragment).getMapAsync(got::add);
		settle();
		return got.get(0);
	}
}
