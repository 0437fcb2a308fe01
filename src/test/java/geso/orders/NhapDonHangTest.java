package geso.orders;

import static org.junit.Assert.assertEquals;

import android.view.View;

import geso.activity.NhapDonHangActivity;
import geso.best.pdaichnhannew.R;
import stubserver.SoapServer;

import org.junit.Test;

public class NhapDonHangTest extends OrderTest {
	@Test
	public void newOrderIsSavedWithItsProductsAndTotals() throws Exception {
		reply("createDonHang", table(row("RESULT", "1", "MSG", "Lưu đơn hàng thành công", "SODONHANG", "9001", "thongtinsp", "")));
		NhapDonHangActivity order = newOrder();
		assertEquals("Tạp hóa An", text(order, R.id.khInfo));
		assertEquals("2026-12-14", text(order, R.id.NgayNhap));

		pick(order, 0, 1);
		assertEquals(2, rows(order));
		assertShows("Sữa tươi", cell(order, 0, 0));
		assertShows("Bánh quy", cell(order, 1, 0));

		type(order, 0, 3, "2"); // two cases of 24
		assertEquals("48", cell(order, 0, 4));
		type(order, 1, 4, "3");
		((android.widget.EditText) order.findViewById(R.id.ChietKhau)).setText("5");
		((android.widget.EditText) order.findViewById(R.id.STGiam)).setText("10000");
		settle();
		assertEquals("480,000", cell(order, 0, 5));
		assertEquals("75,000", cell(order, 1, 5));
		assertEquals("555,000  vnđ", text(order, R.id.ThanhTien));
		assertEquals("27,750  vnđ", text(order, R.id.ThanhTienCK));
		assertEquals("568,975  vnđ", text(order, R.id.ThanhTienTT));

		order.findViewById(R.id.btnLuuDon).performClick();
		SoapServer.Request save = sent("createDonHang");
		assertEquals("SP01&48&10000&10.0;SP02&3&25000&10.0", save.params.get("sanpham"));
		assertEquals("555000.0", save.params.get("tonggiatri"));
		assertEquals("5", save.params.get("chietkhau"));
		assertEquals("10000", save.params.get("tiengiamtru"));
		assertEquals("501", save.params.get("khId"));
		assertEquals("1", save.params.get("nppId"));
		assertEquals("2026-12-14", save.params.get("ngaydh"));
		assertMessage("Lưu đơn hàng thành công");
		assertEquals(View.VISIBLE, order.findViewById(R.id.btnChot).getVisibility());
	}
}
