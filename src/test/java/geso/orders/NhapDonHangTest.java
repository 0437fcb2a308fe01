/*
 * Robolectric tests that drive the order-entry screen against the stub SOAP server, with OrderTest
 * supplying the replies the screen reads on opening and the helpers that fill its product table.
 * The first test picks two products, types quantities, discount and deduction, and checks each row
 * amount and the three totals. It then checks the fields of the save request and the limit report,
 * and closes the order. The second covers a customer at the sales limit, a save with no
 * quantities, the group picker, and a save the server refuses. Each reply is registered before the
 * tap that sends its request.
 */
package geso.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import android.view.View;

import geso.activity.NhapDonHangActivity;
import geso.best.pdaichnhannew.R;
import stubserver.SoapServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class NhapDonHangTest extends OrderTest {
	@Test
	public void newOrderIsSavedWithItsProductsAndTotalsThenClosed() throws Exception {
		// HTML returned in the thongtinsp field of the save reply; the test later expects it
		// inside the report dialog's WebView.
		String report = "<table><tr><td>SP02</td><td>còn 1 thùng</td></tr></table>";
		// RESULT 1 is the success case, and SODONHANG 9001 comes back later as the dhId of the
		// closing request.
		reply("createDonHang", table(row("RESULT", "1", "MSG", "Lưu đơn hàng thành công", "SODONHANG", "9001", "thongtinsp", report)));
		NhapDonHangActivity order = newOrder();
		assertEquals("Tạp hóa An", text(order, R.id.khInfo));
		assertEquals("2026-12-14", text(order, R.id.NgayNhap));

		// Positions 0 and 1 of the full list are SP01 and SP02 from OrderTest.PRODUCTS.
		pick(order, 0, 1);
		assertEquals(2, rows(order));
		assertShows("Sữa tươi", cell(order, 0, 0));
		assertShows("Bánh quy", cell(order, 1, 0));

		// Column 3 takes cases. SP01 has soluong1 24, so 2 cases fill the units column with 2 × 24
		// = 48.
		type(order, 0, 3, "2"); // two cases of 24
		assertEquals("48", cell(order, 0, 4));
		// SP02's 3 is typed straight into the units column.
		type(order, 1, 4, "3");
		order.findViewById(R.id.ChietKhau).performClick(); // the number pad opens
		assertEquals(View.VISIBLE, order.findViewById(R.id.keyboardview).getVisibility());
		((android.widget.EditText) order.findViewById(R.id.ChietKhau)).setText("5");
		((android.widget.EditText) order.findViewById(R.id.STGiam)).setText("10000");
		settle();
		// Each amount is units × price: 48 × 10000 = 480,000 and 3 × 25000 = 75,000.
		assertEquals("480,000", cell(order, 0, 5));
		assertEquals("75,000", cell(order, 1, 5));
		// ThanhTien is the sum, 555,000. ThanhTienCK is 5% of it, 27,750. ThanhTienTT is (555,000
		// − 27,750 − 10,000) = 517,250 plus 10% VAT, giving 568,975.
		assertEquals("555,000  vnđ", text(order, R.id.ThanhTien));
		assertEquals("27,750  vnđ", text(order, R.id.ThanhTienCK));
		assertEquals("568,975  vnđ", text(order, R.id.ThanhTienTT));

		order.findViewById(R.id.btnLuuDon).performClick();
		SoapServer.Request save = sent("createDonHang");
		// One entry per product as code&units&price&vat, joined by ';'. The VAT goes out as a
		// double and the units include the cases converted.
		assertEquals("SP01&48&10000&10.0;SP02&3&25000&10.0", save.params.get("sanpham"));
		// tonggiatri is the sum before discount and deduction, written as a double.
		assertEquals("555000.0", save.params.get("tonggiatri"));
		assertEquals("5", save.params.get("chietkhau"));
		assertEquals("10000", save.params.get("tiengiamtru"));
		assertEquals("501", save.params.get("khId"));
		assertEquals("1", save.params.get("nppId"));
		assertEquals("2026-12-14", save.params.get("ngaydh"));
		assertMessage("Lưu đơn hàng thành công");
		// Several dialogs may be showing, so the search looks for the one that holds R.id.webview.
		WebView web = null; // the product-limit report
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.webview) != null)
				web = (WebView) d.findViewById(R.id.webview);
		assertShows(report, shadowOf(web).getLastLoadDataWithBaseURL().data);
		// After a successful save the close button is offered.
		assertEquals(View.VISIBLE, order.findViewById(R.id.btnChot).getVisibility());

		reply("ChotDonHang", "Đã chốt đơn hàng");
		order.findViewById(R.id.btnChot).performClick();
		// Closing asks for confirmation, and only the positive button sends ChotDonHang.
		shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SoapServer.Request close = sent("ChotDonHang");
		assertEquals("9001", close.params.get("dhId"));
		assertEquals("501", close.params.get("khid"));
		// A closed order ends the screen.
		until(order::isFinishing);
	}

	@Test
	public void salesLimitEmptyOrderAndFailedSave() throws Exception {
		// This answer takes the place of the "0" that OrderTest registers, marking the customer as
		// being at the sales limit.
		reply("checkDoanhSoKhachHang", "1");
		NhapDonHangActivity order = newOrder();
		until(() -> shownMessages().contains("Doanh số khách hàng này đã đạt hạng mức cho phép, bạn không thể tạo thêm đơn cho khách hàng này nữa!"));
		assertFalse(order.findViewById(R.id.btnKtTonKho).isEnabled());
		assertFalse(order.findViewById(R.id.btnApKhuyenMai).isEnabled());

		order.findViewById(R.id.btnLuuDon).performClick();
		// An order with no quantity is refused on the device, so createDonHang is never sent.
		assertMessage("Không có sản phẩm nào được nhập số lượng");
		assertNull(server.last("createDonHang"));

		// The group picker still adds products: group "Bánh" lists SP02 only.
		Spinner groups = (Spinner) order.findViewById(R.id.nhomsanphamSp);
		// The group "Bánh" is at index 2, as the next assertion confirms. Index 0 holds another
		// entry ahead of the two groups from NhomHang_getList.
		groups.setSelection(2);
		settle();
		assertEquals("Bánh", groups.getSelectedItem());
		// btnNSP lists only the chosen group, which holds SP02 alone, so position 0 is SP02.
		pickWith(R.id.btnNSP, order, 0);
		assertEquals(1, rows(order));
		type(order, 0, 4, "2");

		// RESULT 0 is a refused save, and its MSG is what the error box shows.
		reply("createDonHang", table(row("RESULT", "0", "MSG", "Khách hàng vượt hạn mức", "SODONHANG", "", "thongtinsp", "")));
		order.findViewById(R.id.btnLuuDon).performClick();
		sent("createDonHang");
		assertMessage("Khách hàng vượt hạn mức");
		// A refused save is shown under the "Lỗi..." title.
		assertEquals("Lỗi...", shadowOf(shown()).getTitle().toString());
	}
}
