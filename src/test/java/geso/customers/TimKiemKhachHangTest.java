/*
 * Drives the customer search screen against the test server's replies. The main screen's customer
 * button and the second menu choice open the search activity, which searches on arrival and lists
 * the two replied customers. Tapping a row opens a detail dialog filled from that row. A second
 * search with typed filters sends the trimmed name and code, and empties the list when the reply
 * has no rows. The KhachHang_TimKiem reply is the only source of rows, so it is set before the
 * screen opens.
 */
package geso.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import geso.AppTest;
import geso.activity.MainActivity;
import geso.activity.TimKiemKhachHangActivity;
import geso.best.pdaichnhannew.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TimKiemKhachHangTest extends AppTest {
	@Test
	public void searchesAndShowsTheCustomer() throws Exception {
		// The two rows differ in trangthai so the delete box can be checked in both states below.
		reply("KhachHang_TimKiem", table(found("7", "KH007", "Tạp hóa Hoa", "1"), found("8", "KH008", "Quán Lan", "0")));
		MainActivity main = login();
		main.findViewById(R.id.imgKhachHang).performClick();
		choose(1);
		TimKiemKhachHangActivity s = next(main, TimKiemKhachHangActivity.class);
		// The screen searches as soon as it opens, before any filter is typed.
		sent("KhachHang_TimKiem");
		assertEquals("Tìm kiếm hoàn tất!\nSố KH:2", message());
		ListView lv = (ListView) s.findViewById(R.id.listviewKH);
		assertEquals(2, lv.getAdapter().getCount());
		// Row text is built with the customer code, so the first row carries KH007.
		assertTrue(lv.getAdapter().getItem(0).toString().contains("Mã:KH007"));

		shadowOf(lv).performItemClick(0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Tạp hóa Hoa", ((TextView) d.findViewById(R.id.txtTenkhachhang)).getText().toString());
		// The mobile number shown comes from the SDTDD column of found(), not from dienthoai.
		assertEquals("0988", ((TextView) d.findViewById(R.id.txtDtDD)).getText().toString());
		// trangthai 1 on the first row ticks chkXoa, while the second row's 0 leaves it clear
		// below.
		assertTrue(((CheckBox) d.findViewById(R.id.chkXoa)).isChecked());
		d.findViewById(R.id.btnTaomoikhExit).performClick();
		shadowOf(lv).performItemClick(1);
		assertFalse(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.chkXoa)).isChecked());

		// An empty table is queued so the next search returns no customers.
		reply("KhachHang_TimKiem", table());
		((EditText) s.findViewById(R.id.editTenKH)).setText(" Lan ");
		((EditText) s.findViewById(R.id.editMaKH)).setText("KH008");
		// The search runs after the click, so the test waits for a request beyond this count
		// before reading it.
		int before = server.requests().size();
		s.findViewById(R.id.btnSearch).performClick();
		until(() -> server.requests().size() > before);
		settle();
		// The spaces around " Lan " are trimmed before sending.
		assertEquals("Lan", server.last("KhachHang_TimKiem").params.get("tenkh"));
		assertEquals("KH008", server.last("KhachHang_TimKiem").params.get("makh"));
		assertEquals("100", server.last("KhachHang_TimKiem").params.get("ddkdId"));
		assertEquals("Tìm kiếm hoàn tất!\nSố KH:0", message());
		assertEquals(0, lv.getAdapter().getCount());
	}

	/**
	 * Builds one search-result row with every column the detail dialog reads; only id, code, name
	 * and state vary between callers.
	 */
	private static String found(String id, String ma, String ten, String trangthai) {
		return row("id", id, "makh", ma, "ten", ten, "diachi", "2 Trần Phú", "dienthoai", "0912", "TenNguoimuahang", "Chị Hoa",
				"TinhthanhId", "1", "QuanhuyenId", "2", "LoaiCuahangId", "3", "HangCuahangId", "4", "SoHopdong", "HD1",
				"PhantramCK", "2", "SDTDD", "0988", "Phuongxa", "P1", "NvgnId", "5", "MaSoThueCanhan", "", "MaSoThue", "MST",
				"khoId", "6", "Ngaysinh", "1980-01-01", "KbhId", "7", "TTNTId", "8", "trangthai", trangthai, "congty", "NPP Một",
				"NguoiTao", "admin");
	}
}
