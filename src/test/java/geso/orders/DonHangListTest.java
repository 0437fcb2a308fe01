/*
 * Covers the day's order list reached from the view-data menu. orderList() queues two orders, one
 * open and one closed, plus two product lines, walks the menus to the list, and waits until both
 * loads have drawn two rows. The tests then read row text, filter by customer, open the open order
 * to edit and save it as an update, open the closed one read-only, and cancel the open one with a
 * note. The row helpers assume each row holds the trash icon first and a column of four text lines
 * second.
 */
package geso.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import geso.activity.DonHangListActivity;
import geso.activity.MainActivity;
import geso.activity.NhapDonHangActivity;
import geso.best.pdaichnhannew.R;
import stubserver.SoapServer;

import org.junit.Test;

public class DonHangListTest extends OrderTest {
	/**
	 * Builds one order as JSON by plain concatenation, so values must not contain quotes or
	 * backslashes; only id, customer, amount, state and note vary.
	 */
	static String order(String id, String khId, String khTen, String tong, String trangthai, String ghichu) {
		return "{\"sodonhang\":\"" + id + "\",\"khTen\":\"" + khTen + "\",\"khId\":\"" + khId + "\",\"tonggiatri\":\"" + tong
				+ "\",\"trangthai\":\"" + trangthai + "\",\"loaiNPP\":\"0\",\"THANHTOAN\":\"0\",\"ghichu\":\"" + ghichu
				+ "\",\"ngaynhap\":\"2026-12-14\",\"daxuathoadon\":\"0\",\"ctkmDiem_fk\":\"\",\"SoDiemCTKM\":\"0\","
				+ "\"SOTIENGIAM\":\"0\",\"chietkhau\":\"2\"}";
	}

	/** View data → "Đơn Hàng Bán Trong Ngày" → NPP Một: an open order of An and a closed one of Bình. */
	DonHangListActivity orderList() throws Exception {
		reply("getDonhangList", text("[" + order("9001", "501", "Tạp hóa An", "150000", "0", "Giao sáng") + ","
				+ order("9002", "502", "Cửa hàng Bình", "80000", "1", "") + "]"));
		// These lines come back when an order opens; soluong 10.0 is expected to show as 10 in the
		// grid.
		reply("initSanPham_DH", table(
				row("pk_seq", "1", "ma", "SP01", "ten", "Sữa tươi", "donvi", "Hộp", "dongia", "10000", "soluong", "10.0", "vat", "10"),
				row("pk_seq", "2", "ma", "SP02", "ten", "Bánh quy", "donvi", "Gói", "dongia", "25000", "soluong", "2", "vat", "10")));
		MainActivity main = loginAndPick(0, 1);
		main.findViewById(R.id.imgXemDuLieu).performClick();
		settle();
		// The first data choice opens a second list, awaited until it holds three entries, from
		// which choice 1 opens the order list.
		choose(0);
		until(() -> shown() != null && shown().getListView() != null && shown().getListView().getCount() == 3);
		choose(1);
		DonHangListActivity list = next(main, DonHangListActivity.class);
		// The list loads twice, on resume and after the customers; both are drawn before a test goes on.
		until(() -> server.requests().stream().filter(r -> r.method.equals("getDonhangList")).count() == 2);
		settle();
		// Two rows, one per order.
		until(() -> rowCount(list) == 2);
		return list;
	}

	static LinearLayout rows(DonHangListActivity list) {
		return (LinearLayout) list.findViewById(R.id.mainLayout);
	}

	static int rowCount(DonHangListActivity list) {
		return rows(list).getChildCount();
	}

	/** Line l (0 name, 1 address, 2 amount and state, 3 note) of order row i. */
	static String line(DonHangListActivity list, int i, int l) {
		// Child 1 of a row is its text column; child 0 is the trash icon used in the cancel test.
		LinearLayout texts = (LinearLayout) ((LinearLayout) rows(list).getChildAt(i)).getChildAt(1);
		return ((TextView) texts.getChildAt(l)).getText().toString();
	}

	@Test
	public void listShowsTheOrdersOfTheDayAndFiltersByCustomer() throws Exception {
		DonHangListActivity list = orderList();
		SoapServer.Request req = server.last("getDonhangList");
		assertEquals("1", req.params.get("nppId"));
		// Start and end dates are equal, so the request covers a single day.
		assertEquals(req.params.get("batdau"), req.params.get("ketthuc"));
		// The third dash-separated field is empty for these orders, leaving two spaces between
		// dashes.
		assertEquals("2026-12-14 - 9001 -  - Tạp hóa An", line(list, 0, 0));
		assertEquals("1 Lê Lợi", line(list, 0, 1));
		// Amounts are grouped with commas; state 0 reads Chưa chốt and state 1 Đã chốt.
		assertEquals("150,000 đ   --   Chưa chốt", line(list, 0, 2));
		assertEquals("Ghi chú: Giao sáng", line(list, 0, 3));
		assertEquals("80,000 đ   --   Đã chốt", line(list, 1, 2));
		// An empty note shows N/A.
		assertEquals("Ghi chú: N/A", line(list, 1, 3));

		AutoCompleteTextView auto = (AutoCompleteTextView) list.findViewById(R.id.autoKH);
		// Despite the leading space, the typed text matches Cửa hàng Bình, leaving only order
		// 9002.
		pick(auto, " Cửa hàng B");
		until(() -> rowCount(list) == 1);
		assertTrue(line(list, 0, 0).contains("9002"));
	}

	@Test
	public void openOrderIsEditedAndSavedAsAnUpdate() throws Exception {
		reply("updateDonHang", table(row("RESULT", "1", "MSG", "Cập nhật thành công", "SODONHANG", "9001", "thongtinsp", "")));
		DonHangListActivity list = orderList();
		rows(list).getChildAt(0).performClick();
		NhapDonHangActivity order = next(list, NhapDonHangActivity.class);
		// Opening the row loads the order's lines with its id.
		assertEquals("9001", sent("initSanPham_DH").params.get("dhId"));
		until(() -> rows(order) == 2);
		// The open order opens with isNew 1; the closed one below gets 2.
		assertEquals(1, NhapDonHangActivity.isNew);
		assertEquals("10", cell(order, 0, 4));
		assertEquals("Giao sáng", text(order, R.id.editTextGhichu));
		assertEquals("2", text(order, R.id.ChietKhau));

		// Changing SP02 to 4 gives 10×10000 + 4×25000 = 200000, the tonggiatri sent; each sanpham
		// item is code&quantity&price&VAT.
		type(order, 1, 4, "4");
		order.findViewById(R.id.btnLuuDon).performClick();
		SoapServer.Request save = sent("updateDonHang");
		assertEquals("9001", save.params.get("dhId"));
		assertEquals("SP01&10&10000&10.0;SP02&4&25000&10.0", save.params.get("sanpham"));
		assertEquals("200000.0", save.params.get("tonggiatri"));
		assertEquals("2", save.params.get("chietkhau"));
		// An existing order is saved only through updateDonHang, with no createDonHang request.
		assertNull(server.last("createDonHang"));
		assertMessage("Cập nhật thành công");
	}

	@Test
	public void closedOrderOpensReadOnly() throws Exception {
		DonHangListActivity list = orderList();
		rows(list).getChildAt(1).performClick();
		NhapDonHangActivity order = next(list, NhapDonHangActivity.class);
		assertEquals("9002", sent("initSanPham_DH").params.get("dhId"));
		until(() -> rows(order) == 2);
		assertEquals(2, NhapDonHangActivity.isNew);
		assertEquals("Cửa hàng Bình", text(order, R.id.khInfo));
		// Save and stock check are pressed, yet the closed order sends no sales-limit check and
		// keeps its product search hidden.
		order.findViewById(R.id.btnLuuDon).performClick();
		order.findViewById(R.id.btnKtTonKho).performClick();
		settle();
		assertNull(server.last("kiemtravuotdoanhso"));
		assertEquals(View.GONE, order.findViewById(R.id.layoutSearch).getVisibility());
	}

	@Test
	public void openOrderIsCancelledWithANote() throws Exception {
		reply("deleteDonhang", table(row("RESULT", "1", "MSG", "Đã hủy")));
		DonHangListActivity list = orderList();
		LinearLayout first = (LinearLayout) rows(list).getChildAt(0);
		first.getChildAt(0).performClick(); // the trash
		// The trash opens the note panel instead of cancelling at once.
		assertEquals(View.VISIBLE, list.findViewById(R.id.ghichuXoa).getVisibility());
		((EditText) list.findViewById(R.id.txtNoiDung)).setText("Khách đổi ý");
		list.findViewById(R.id.btnGhichu).performClick();
		// The cancel request goes out only after the confirmation's positive button.
		shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SoapServer.Request cancel = sent("deleteDonhang");
		assertEquals("9001", cancel.params.get("dhId"));
		// The cancel carries the first row's order id and customer along with the typed note.
		assertEquals("501", cancel.params.get("khId"));
		assertEquals("Khách đổi ý", cancel.params.get("ghichu"));
		until(() -> list.findViewById(R.id.ghichuXoa).getVisibility() == View.GONE);
		// A successful cancel hides the panel and loads the list a third time.
		until(() -> server.requests().stream().filter(r -> r.method.equals("getDonhangList")).count() >= 3);
	}
}
