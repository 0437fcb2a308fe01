/*
 * Exercises main-screen actions that reach other screens or the server for the chosen customer or
 * the distributor: the map view, the customer note, the route update, and the distributor's
 * locate, visit and leave steps. Each test logs in, picks a route and customer where needed, and
 * sets the replies of the stub server. It then taps a view and checks the request parameters and
 * the message shown. fix supplies the rep's position where a distance or coordinates are needed.
 */
package geso.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import geso.activity.CapNhatTbhActivity;
import geso.activity.MainActivity;
import geso.activity.YKienKhachHangActivity;
import geso.activity.viewmap;
import geso.best.pdaichnhannew.R;

import java.util.Map;

import org.junit.Test;

public class ScreensTest extends ActionsTest {
	@Test
	public void viewmapShowsTheRepAndTheCustomer() {
		MainActivity main = loginAndPick(1, 1);
		// Before any position is known, the map button stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.viewmap).getVisibility());
		// The customer sits at 10.1, 106.1 (marker 1 below). 0.0009 degrees of latitude is about
		// 0.0009 × 111 km ≈ 100 m, and at that distance the screen says the customer can be
		// visited.
		fix(10.1009, 106.1);
		// Choosing the customer again (as the 10 s timer would) measures the distance.
		AutoCompleteTextView auto = (AutoCompleteTextView) main.findViewById(R.id.autoKH);
		// The field's own adapter is put in a ListView, so that position 0 given to the item
		// listener is the first entry of that adapter.
		ListView shown = new ListView(main);
		shown.setAdapter(auto.getAdapter());
		auto.getOnItemClickListener().onItemClick(shown, null, 0, 0);
		settle();
		assertEquals("Bạn có thể viếng thăm khách hàng hiện tại!", ((TextView) main.findViewById(R.id.distanceKH)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.viewmap).getVisibility());

		main.findViewById(R.id.viewmap).performClick();
		viewmap map = next(main, viewmap.class);
		// getMapAsync delivers the map through a callback, so it is caught in an array and waited
		// for.
		GoogleMap[] g = new GoogleMap[1];
		((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> g[0] = m);
		until(() -> g[0] != null);
		// Marker 0 is at the rep's fix (10.1009) and marker 1 is at the customer's stored
		// position.
		assertEquals(2, g[0].getMarkers().size());
		assertEquals(10.1009, g[0].getMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals(10.1, g[0].getMarkers().get(1).getPosition().latitude, 1e-9);
		assertEquals(106.1, g[0].getMarkers().get(1).getPosition().longitude, 1e-9);
	}

	@Test
	public void customerNoteIsSentForTheChosenCustomer() throws Exception {
		reply("KhachHang_GhiChuViengTham", text("Đã lưu ghi chú"));
		MainActivity main = loginAndPick(1, 2);
		main.findViewById(R.id.imgGhichu).performClick();
		YKienKhachHangActivity y = next(main, YKienKhachHangActivity.class);
		assertEquals("Cửa hàng Bình", ((TextView) y.findViewById(R.id.txtTenKh)).getText().toString());
		// Saving with an empty note is refused with a message before anything is sent.
		y.findViewById(R.id.btnLuu).performClick();
		assertEquals("Vui lòng nhập thông tin!", message());

		((EditText) y.findViewById(R.id.txtGhiChu)).setText("Muốn thêm hàng khuyến mãi");
		y.findViewById(R.id.btnLuu).performClick();
		Map<String, String> p = sent("KhachHang_GhiChuViengTham").params;
		// loginAndPick(1, 2) chose customer 502, so its id is sent together with the rep's ddkdId
		// "100".
		assertEquals("502", p.get("khId"));
		assertEquals("100", p.get("ddkdId"));
		assertEquals("Muốn thêm hàng khuyến mãi", p.get("ghichu"));
		until(() -> "Đã lưu ghi chú".equals(message()));
	}

	@Test
	public void updatesTheCustomersRoutes() throws Exception {
		reply("KhachHang_GetTuyen", table(row("tbhId", "11", "TANSO", "F8")));
		reply("UpdateTuyenBanHang", text("Cập nhật tuyến thành công"));
		MainActivity main = loginAndPick(1, 1);
		shadowOf(main).clickMenuItem(8);
		CapNhatTbhActivity c = next(main, CapNhatTbhActivity.class);
		// Opening the screen asks the server for the routes of the chosen customer, 501.
		assertEquals("501", sent("KhachHang_GetTuyen").params.get("khId"));
		ListView lv = (ListView) c.findViewById(R.id.lvTbh);
		Spinner tanso = (Spinner) c.findViewById(R.id.spinnerTanso);
		// The reply names only route 11 with frequency F8. So list row 1 starts checked, row 0
		// starts unchecked, and the spinner starts on "F8".
		assertFalse(lv.isItemChecked(0));
		assertTrue(lv.isItemChecked(1));
		assertEquals("F8", tanso.getSelectedItem());

		// Tapping row 0 checks it as well, so with both rows checked the ids are sent as "10,11".
		// Spinner position 2 is sent as "F4".
		shadowOf(lv).performItemClick(0);
		tanso.setSelection(2);
		c.findViewById(R.id.btnLuu).performClick();
		Map<String, String> p = sent("UpdateTuyenBanHang").params;
		assertEquals("501", p.get("khId"));
		assertEquals("10,11", p.get("tbhIds"));
		assertEquals("F4", p.get("tanso"));
		until(() -> "Cập nhật tuyến thành công".equals(message()));
	}

	@Test
	public void distributorIsLocatedVisitedAndLeft() throws Exception {
		// The reply "-6" to the visit is shown as a message that the distributor has no position
		// yet, with the distributor's name in it.
		reply("NhaPhanPhoi_XacDinhToaDo", text("1"));
		reply("NhaPhanPhoi_ViengTham", text("-6"));
		reply("NhaPhanPhoi_RoiKhoi", text("1"));
		MainActivity main = login();
		fix(21.03, 105.85);
		String[] expected = { "Cập nhật vị trí thành công!", "Nhà phân phối 'NPP Hai' chưa được xác định tọa độ!",
				"Cập nhật thành công!" };
		String[] method = { "NhaPhanPhoi_XacDinhToaDo", "NhaPhanPhoi_ViengTham", "NhaPhanPhoi_RoiKhoi" };
		// Each pass opens the same dialog through entry 2 of the first dialog, then picks entry i:
		// 0 locates, 1 visits, 2 leaves. Each request carries nppId "2".
		for (int i = 0; i < 3; i++) {
			main.findViewById(R.id.imgNhaPhanPhoi).performClick();
			choose(2);
			assertEquals("Nhà Phân Phối", shadowOf(alert()).getTitle().toString());
			choose(i);
			assertEquals("2", sent(method[i]).params.get("nppId"));
			String e = expected[i];
			until(() -> e.equals(message()));
		}
		// The locate request carries the latitude from the fix above.
		assertEquals("21.03", server.last("NhaPhanPhoi_XacDinhToaDo").params.get("lat"));
		assertEquals("100", server.last("NhaPhanPhoi_RoiKhoi").params.get("ddkdId"));
		// None of the distributor actions sends the customer visit request.
		assertNull(server.last("KhachHang_ViengThamNew"));
	}
}
