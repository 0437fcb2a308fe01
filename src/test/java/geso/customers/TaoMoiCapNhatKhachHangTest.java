/*
 * Tests the create-customer and update-customer screens reached from MainActivity. lists supplies
 * the option lists of KhachHang_GetNewInfo. Each list entry is "id-name" and entries are split by
 * ";". The spinners show these entries after one leading slot, so spinner position n maps to list
 * entry n−1. Validation messages are checked one field at a time, then the request parameters and
 * the result messages.
 */
package geso.customers;

import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import geso.AppTest;
import geso.activity.CapNhatKhachHangActivity;
import geso.activity.MainActivity;
import geso.activity.TaoMoiKhActivity;
import geso.best.pdaichnhannew.R;

import java.util.Map;

import org.junit.Test;

public class TaoMoiCapNhatKhachHangTest extends AppTest {
	private void lists() throws Exception {
		// For example, LOAICUAHANG "3-Tạp hóa;4-Siêu thị" becomes spinner positions 1 → id 3 and 2
		// → id 4.
		reply("KhachHang_GetNewInfo", table(row("TINHTHANH", "1-Hà Nội;2-Hồ Chí Minh", "LOAICUAHANG", "3-Tạp hóa;4-Siêu thị",
				"HANGCUAHANG", "6-Mặt tiền;7-Trong hẻm", "NVGN", "8-Anh Giao", "TTNT", "1-Thành thị", "KENHBANHANG", "9-GT",
				"KHO", "5-Kho chính")));
	}

	@Test
	public void createsACustomer() throws Exception {
		lists();
		reply("getQuanhuyenList", table(row("PK_SEQ", "11", "TEN", "Ba Đình")));
		reply("getXaPhuongList", table(row("PK_SEQ", "111", "TEN", "Phúc Xá"), row("PK_SEQ", "112", "TEN", "Trúc Bạch")));
		// The reply is plain text, and it is shown to the user as the result message.
		reply("TaoMoiKhachHang", "Số điện thoại đã tồn tại");
		MainActivity main = loginAndPick(1, 1);
		main.TaoMoiKhachHang();
		TaoMoiKhActivity a = next(main, TaoMoiKhActivity.class);
		sent("KhachHang_GetNewInfo");

		// Validation stops at the first gap: the name first, then the province, and later the
		// warehouse.
		a.findViewById(R.id.btnLuukh).performClick();
		assertEquals("Vui lòng nhập tên khách hàng", message());
		((EditText) a.findViewById(R.id.txtTenkhachhang)).setText("Tạp hóa Mới");
		((EditText) a.findViewById(R.id.txtDckhachhang)).setText("5 Hàng Bông");
		a.findViewById(R.id.btnLuukh).performClick();
		assertEquals("Vui lòng chọn tỉnh thành ", message());

		// Choosing a province asks for its districts, and choosing a district asks for its wards.
		pick(a, R.id.spinerTinhThanh, 1);
		assertEquals("1", sent("getQuanhuyenList").params.get("tinhthanhId"));
		pick(a, R.id.spinerQuanHuyen, 1);
		assertEquals("11", sent("getXaPhuongList").params.get("quanhuyenId"));
		// Two wards plus the leading slot make 3 entries.
		assertEquals(3, ((Spinner) a.findViewById(R.id.spinerXa)).getCount());
		// Position 2 maps to id "4". HangCuahangId stays "" because that spinner is never set.
		pick(a, R.id.spinnerLoaiKH, 2);
		pick(a, R.id.spinnerKenhBH, 1);
		a.findViewById(R.id.btnLuukh).performClick();
		assertEquals("Vui lòng chọn kho khách hàng ", message());
		pick(a, R.id.spinnerKho, 1);
		a.findViewById(R.id.btnLuukh).performClick();
		Map<String, String> p = sent("TaoMoiKhachHang").params;
		assertEquals("Tạp hóa Mới", p.get("ten"));
		// The route and frequency sent are "11" and "F4" for the route picked at login,
		// loginAndPick(1, 1).
		assertEquals("11", p.get("tbhId"));
		assertEquals("F4", p.get("tanso"));
		assertEquals("4", p.get("LoaiCuahangId"));
		assertEquals("", p.get("HangCuahangId"));
		assertEquals("5", p.get("khofk"));
		assertEquals("9", p.get("kenhfk"));
		assertEquals("1", p.get("trangthai"));
		assertEquals("Số điện thoại đã tồn tại", message());

		// A success reply finishes the screen. Resuming MainActivity afterwards requests
		// getTuyenBanHangList again.
		reply("TaoMoiKhachHang", "Tạo mới khách hàng thành công!");
		a.findViewById(R.id.btnLuukh).performClick();
		until(a::isFinishing);
		int before = server.requests().size();
		new Instrumentation().callActivityOnResume(main);
		until(() -> server.requests().subList(before, server.requests().size()).stream().anyMatch(r -> r.method.equals("getTuyenBanHangList")));
	}

	@Test
	public void updatesACustomerOfTheRoute() throws Exception {
		lists();
		reply("getKhachHangListAll", table(
				row("KHID", "501", "KHTEN", "KH501 - Tạp hóa An", "TEN", "Tạp hóa An", "DIACHI", "1 Lê Lợi", "TRANGTHAI", "1",
						"DACHUPANH", "0", "SODIENTHOAI", "0909", "LCH_FK", "4", "VTCH_FK", "7", "nvgn", "8"),
				row("KHID", "502", "KHTEN", "KH502 - Cửa hàng Bình", "TEN", "Cửa hàng Bình", "DIACHI", "2 Lê Lợi", "TRANGTHAI", "0",
						"DACHUPANH", "0", "SODIENTHOAI", "0908", "LCH_FK", "3", "VTCH_FK", "6", "nvgn", "8")));
		// The reply "0" means the update failed, and its message is shown.
		reply("updateKhachHang", "0");
		// Route 0 is sent as tbhId "10".
		MainActivity main = loginAndPick(0, 1);
		main.CapNhatKhachHang();
		CapNhatKhachHangActivity a = next(main, CapNhatKhachHangActivity.class);
		assertEquals("10", sent("getKhachHangListAll").params.get("tbhId"));

		pick(a, R.id.spinner, 1);
		EditText ten = (EditText) a.findViewById(R.id.txtTenkhachhang);
		assertEquals("Tạp hóa An", ten.getText().toString());
		// LCH_FK 4 and VTCH_FK 7 are the second entries of their lists, so both spinners select
		// position 2.
		assertEquals(2, ((Spinner) a.findViewById(R.id.spinnerLoaiKH)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) a.findViewById(R.id.spinnerVTCH)).getSelectedItemPosition());
		assertEquals(true, ((CheckBox) a.findViewById(R.id.chkHoatDong)).isChecked());

		// Position 0 of the position spinner is refused when saving.
		pick(a, R.id.spinnerVTCH, 0);
		a.findViewById(R.id.btnCapnhatkh).performClick();
		assertEquals("Vui lòng chọn vị trí khách hàng ", message());
		// Position 1 is VTCH id "6", which is what the update request sends as vtkh.
		pick(a, R.id.spinnerVTCH, 1);
		ten.setText("Tạp hóa An Phát");
		a.findViewById(R.id.btnCapnhatkh).performClick();
		Map<String, String> p = sent("updateKhachHang").params;
		assertEquals("501", p.get("khId"));
		assertEquals("Tạp hóa An Phát", p.get("ten"));
		assertEquals("4", p.get("loaikh"));
		assertEquals("6", p.get("vtkh"));
		assertEquals("8", p.get("nvgn"));
		assertEquals("1", p.get("trangthai"));
		assertEquals("Không thể cập nhật thông tin khách hàng, vui lòng thử lại sau!", message());

		// On reply "1", the screen sets the static MainActivity.needToReloadKhachHang flag. It is
		// reset here so later tests start with it false.
		reply("updateKhachHang", "1");
		a.findViewById(R.id.btnCapnhatkh).performClick();
		until(() -> "Cập nhật thông tin khách hàng thành công!".equals(message()));
		assertEquals(true, MainActivity.needToReloadKhachHang);
		MainActivity.needToReloadKhachHang = false;
		pick(a, R.id.spinner, 2);
		assertEquals("Cửa hàng Bình", ten.getText().toString());
		// Re-selecting customer 501 shows the name saved above, not the name first loaded.
		pick(a, R.id.spinner, 1);
		assertEquals("Tạp hóa An Phát", ten.getText().toString());
		// The saved position shows again, not the one loaded before.
		assertEquals(1, ((Spinner) a.findViewById(R.id.spinnerVTCH)).getSelectedItemPosition());
	}

	/**
	 * settle runs after setSelection so the spinner's selection listener acts before the next
	 * step.
	 */
	private static void pick(android.app.Activity a, int spinner, int i) {
		((Spinner) a.findViewById(spinner)).setSelection(i);
		settle();
	}
}
