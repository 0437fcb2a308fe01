package geso.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import geso.activity.NhapDonHangActivity;
import geso.best.pdaichnhannew.R;
import stubserver.SoapServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class KhuyenMaiTest extends OrderTest {
	/** One ApKhuyenMaiDonHang / initKhuyenMai_DH row. */
	static String km(String scheme, String diengiai, String soxuat, String loai, String hinhthuc, String spTen,
			String tongluong, String tongtien, String chon, String dung, String tkm, String thongBao) {
		return row("Scheme", scheme, "DienGiai", diengiai, "soXuat", soxuat, "Loai", loai, "HinhThuc", hinhthuc, "spTen",
				spTen, "TongLuong", tongluong, "TongTien", tongtien, "ChonSanPham", chon, "DungSanPham", dung,
				"TraKhuyenMai", tkm, "SanPhamSuDung", "SP01", "thongBao", thongBao);
	}

	static final String KM01 = km("KM01", "Giảm 15.000đ", "1", "1", "1", "-", "0", "15000", "0", "0", "11", "");
	static final String KM02 = km("KM02", "Tặng 2 chai nước", "1", "3", "1", "SP03 -- 2", "0", "0", "0", "0", "12", "");

	/** A new order of 10 SP01 and 4 SP02. */
	NhapDonHangActivity orderWithTwoProducts() throws Exception {
		NhapDonHangActivity order = newOrder();
		pick(order, 0, 1);
		type(order, 0, 4, "10");
		type(order, 1, 4, "4");
		return order;
	}

	@Test
	public void appliedPromotionsBecomeRowsAndTheOrderIsSaved() throws Exception {
		reply("ApKhuyenMaiDonHang", table(KM01, KM02));
		reply("createDonHang", table(row("RESULT", "1", "MSG", "Lưu đơn hàng thành công", "SODONHANG", "9001", "thongtinsp", "")));
		reply("initKhuyenMai_DH", table(KM01, KM02));
		NhapDonHangActivity order = orderWithTwoProducts();
		order.findViewById(R.id.btnApKhuyenMai).performClick();
		SoapServer.Request ap = sent("ApKhuyenMaiDonHang");
		assertEquals("SP01#10#10000;SP02#4#25000", ap.params.get("sanpham"));
		assertEquals("0", ap.params.get("dieuchinh"));
		assertEquals("501", ap.params.get("khId"));
		SoapServer.Request save = sent("createDonHang");
		assertEquals("KM01#11#1#15000#-1#-1;KM02#12#1#0#SP03#2", save.params.get("khuyenmai"));
		sent("initKhuyenMai_DH");
		assertMessage("Lưu đơn hàng thành công");
		assertEquals(1, server.requests().stream().filter(r -> r.method.equals("kiemtravuotdoanhso")).count());
		assertEquals(1, server.requests().stream().filter(r -> r.method.equals("ApKhuyenMaiDonHang")).count());

		assertEquals(4, rows(order));
		assertEquals("KM01", cell(order, 2, 0));
		assertEquals("15,000", cell(order, 2, 5));
		assertEquals("SP03", cell(order, 3, 0));
		assertEquals("2", cell(order, 3, 4));
		// 200,000 less 1% (the customer's rate) and 15,000, plus 10% VAT.
		assertEquals("201,300  vnđ", text(order, R.id.ThanhTienTT));
	}

	@Test
	public void applyRefusals() throws Exception {
		NhapDonHangActivity order = newOrder();
		order.findViewById(R.id.btnApKhuyenMai).performClick();
		assertMessage("Không có sản phẩm nào được nhập số lượng");

		pick(order, 0, 3); // SP01 (VAT 10) and SP04 (VAT 5)
		type(order, 0, 4, "2");
		type(order, 1, 4, "1");
		order.findViewById(R.id.btnApKhuyenMai).performClick();
		assertMessage("Lỗi tồn tại 2 thuế xuất trong đơn hàng");
		row(order, 1).getChildAt(7).performClick(); // drop SP04
		assertEquals(1, rows(order));

		reply("kiemtravuotdoanhso", text("[{\"RESULT\":\"1\"}]"));
		order.findViewById(R.id.btnApKhuyenMai).performClick();
		assertMessage("Khách hàng đã vượt doanh số, \nbạn có muốn tiếp tục?");
		shown().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertNull(server.last("ApKhuyenMaiDonHang"));

		pick(order, 0); // SP01 once more
		type(order, 0, 4, "3");
		reply("ApKhuyenMaiDonHang", table(km("", "", "0", "0", "0", "", "0", "0", "0", "0", "0", "Bạn cần chọn CTKM điểm!")));
		order.findViewById(R.id.btnApKhuyenMai).performClick();
		assertMessage("Khách hàng đã vượt doanh số, \nbạn có muốn tiếp tục?");
		shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertMessage("Có sản phẩm trùng mã trong đơn hàng, bạn muốn?");
		shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // add the quantities up
		assertEquals("SP01#5#10000", sent("ApKhuyenMaiDonHang").params.get("sanpham"));
		assertMessage("Bạn cần chọn CTKM điểm!");
		assertNull(server.last("createDonHang"));
	}

	/** The promotion dialog, and its rows (each: header, then the product lines). */
	static Dialog promotionDialog() {
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btnDieuChinh) != null);
		return ShadowDialog.getLatestDialog();
	}

	static RelativeLayout header(Dialog d, int i) {
		return (RelativeLayout) ((LinearLayout) ((LinearLayout) d.findViewById(R.id.mainLayout)).getChildAt(i)).getChildAt(0);
	}

	static EditText giftQuantity(Dialog d, int i, int line) {
		LinearLayout lines = (LinearLayout) ((LinearLayout) ((LinearLayout) d.findViewById(R.id.mainLayout)).getChildAt(i)).getChildAt(1);
		return (EditText) ((LinearLayout) lines.getChildAt(line)).getChildAt(1);
	}

	@Test
	public void sharedProductsAreReorderedAdjustedAndSavedWithTheChosenGifts() throws Exception {
		reply("ApKhuyenMaiDonHang", table(
				km("KM01", "Giảm 15.000đ", "1", "1", "1", "-", "0", "15000", "0", "1", "11", ""),
				km("KM02", "Tặng nước hoặc sữa", "2", "3", "2", "SP03 -- 2;SP01 -- 2", "2", "0", "1", "1", "12", "")));
		NhapDonHangActivity order = orderWithTwoProducts();
		order.findViewById(R.id.btnApKhuyenMai).performClick();
		Dialog d = promotionDialog();
		assertEquals(View.VISIBLE, d.findViewById(R.id.warningLayout).getVisibility());
		RecyclerView list = (RecyclerView) d.findViewById(R.id.RecyclerViewKM);
		assertEquals(2, list.getAdapter().getItemCount());

		// Save is refused until the shared products are adjusted.
		d.findViewById(R.id.btnSave).performClick();
		assertMessage("Có chương trình khuyến mại dùng chung sản phẩm. Bạn phải nhấn 'Điều Chỉnh' trước !");

		// KM02 moves up, then Điều Chỉnh sends the new order.
		header(d, 1).getChildAt(3).performClick();
		assertEquals("1", ((TextView) header(d, 0).getChildAt(0)).getText().toString());
		assertEquals("Tặng nước hoặc sữa", ((TextView) header(d, 0).getChildAt(1)).getText().toString());
		reply("ApKhuyenMaiDonHang", table(
				km("KM01", "Giảm 15.000đ", "1", "1", "1", "-", "0", "15000", "0", "0", "11", ""),
				km("KM02", "Tặng nước hoặc sữa", "2", "3", "2", "SP03 -- 2;SP01 -- 2", "2", "0", "1", "0", "12", "")));
		int before = server.requests().size();
		d.findViewById(R.id.btnDieuChinh).performClick();
		until(() -> server.requests().size() > before && server.last("ApKhuyenMaiDonHang") != null);
		SoapServer.Request adjust = server.requests().get(server.requests().size() - 1);
		assertEquals("1", adjust.params.get("dieuchinh"));
		assertEquals("KM02#0#12#2;KM01#1#11#1", adjust.params.get("chuoiSort"));
		settle();

		// Rebuilt without shared products: the gift lines, capped at 2 sets of 2.
		assertEquals(View.GONE, d.findViewById(R.id.warningLayout).getVisibility());
		assertEquals("Tặng nước hoặc sữa (Tổng lượng:4)", ((TextView) header(d, 1).getChildAt(1)).getText().toString());
		assertEquals("4", giftQuantity(d, 1, 0).getText().toString());
		giftQuantity(d, 1, 1).setText("1");
		d.findViewById(R.id.btnSave).performClick();
		assertMessage("Tổng lượng sản phẩm CTKM 2 vượt quá số lượng cho phép (4)");

		reply("createDonHang", table(row("RESULT", "1", "MSG", "Lưu đơn hàng thành công", "SODONHANG", "9001", "thongtinsp", "")));
		giftQuantity(d, 1, 0).setText("3");
		((CheckBox) header(d, 0).getChildAt(4)).performClick(); // Không lấy CTKM
		d.findViewById(R.id.btnSave).performClick();
		SoapServer.Request save = sent("createDonHang");
		assertEquals("KM02#12#2#0#SP03#3;KM02#12#2#0#SP01#1", save.params.get("khuyenmai"));
	}
}
