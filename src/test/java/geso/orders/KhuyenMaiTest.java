/*
 * Tests the promotion, points and accumulation features of the order entry screen against canned
 * server replies. km() builds one promotion row, and most tests start from orderWithTwoProducts(),
 * a new order of 10 SP01 at 10000 and 4 SP02 at 25000. Applying first checks quantities, VAT rates
 * and the customer's sales limit, then calls ApKhuyenMaiDonHang. A reply with shared products
 * opens a dialog that must be adjusted before saving, and the adjusted order, gift quantities and
 * opt-outs decide the khuyenmai string sent with createDonHang. Points, accumulation dialogs and
 * the main screen's promotion list are checked separately.
 */
package geso.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import geso.activity.CtkmActivity;
import geso.activity.MainActivity;
import geso.activity.NhapDonHangActivity;
import geso.best.pdaichnhannew.R;
import stubserver.SoapServer;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class KhuyenMaiTest extends OrderTest {
	/** One ApKhuyenMaiDonHang / initKhuyenMai_DH row. */
	static String km(String scheme, String diengiai, String soxuat, String loai, String hinhthuc, String spTen,
			String tongluong, String tongtien, String chon, String dung, String tkm, String thongBao) {
		// Columns follow the parameter order; SanPhamSuDung is always SP01.
		return row("Scheme", scheme, "DienGiai", diengiai, "soXuat", soxuat, "Loai", loai, "HinhThuc", hinhthuc, "spTen",
				spTen, "TongLuong", tongluong, "TongTien", tongtien, "ChonSanPham", chon, "DungSanPham", dung,
				"TraKhuyenMai", tkm, "SanPhamSuDung", "SP01", "thongBao", thongBao);
	}

	/**
	 * A money promotion: no gift product, 15000 off, TraKhuyenMai 11, not sharing products.
	 */
	static final String KM01 = km("KM01", "Giảm 15.000đ", "1", "1", "1", "-", "0", "15000", "0", "0", "11", "");
	/**
	 * A gift promotion whose spTen lists SP03 with quantity 2.
	 */
	static final String KM02 = km("KM02", "Tặng 2 chai nước", "1", "3", "1", "SP03 -- 2", "0", "0", "0", "0", "12", "");

	/** A new order of 10 SP01 and 4 SP02. */
	NhapDonHangActivity orderWithTwoProducts() throws Exception {
		NhapDonHangActivity order = newOrder();
		// Adds SP01 and SP02 as rows 0 and 1, whose quantity column 4 is then typed.
		pick(order, 0, 1);
		type(order, 0, 4, "10");
		type(order, 1, 4, "4");
		return order;
	}

	@Test
	public void appliedPromotionsBecomeRowsAndTheOrderIsSaved() throws Exception {
		// With no shared products in the reply, applying runs the sales-limit check,
		// ApKhuyenMaiDonHang, createDonHang and initKhuyenMai_DH in turn without a dialog.
		reply("ApKhuyenMaiDonHang", table(KM01, KM02));
		reply("createDonHang", table(row("RESULT", "1", "MSG", "Lưu đơn hàng thành công", "SODONHANG", "9001", "thongtinsp", "")));
		reply("initKhuyenMai_DH", table(KM01, KM02));
		NhapDonHangActivity order = orderWithTwoProducts();
		order.findViewById(R.id.btnApKhuyenMai).performClick();
		SoapServer.Request ap = sent("ApKhuyenMaiDonHang");
		// Apply items are code#quantity#price; dieuchinh is 0 here and 1 when the dialog's adjust
		// button sends the call.
		assertEquals("SP01#10#10000;SP02#4#25000", ap.params.get("sanpham"));
		assertEquals("0", ap.params.get("dieuchinh"));
		assertEquals("501", ap.params.get("khId"));
		SoapServer.Request save = sent("createDonHang");
		// Each promotion becomes scheme#TraKhuyenMai#soXuat#TongTien#product#quantity; KM01 has no
		// product so both slots are -1, while KM02's spTen "SP03 -- 2" gives SP03#2.
		assertEquals("KM01#11#1#15000#-1#-1;KM02#12#1#0#SP03#2", save.params.get("khuyenmai"));
		sent("initKhuyenMai_DH");
		assertMessage("Lưu đơn hàng thành công");
		assertEquals(1, server.requests().stream().filter(r -> r.method.equals("kiemtravuotdoanhso")).count());
		assertEquals(1, server.requests().stream().filter(r -> r.method.equals("ApKhuyenMaiDonHang")).count());

		// The promotions add rows 2 and 3 below the products: KM01 with 15,000 in column 5, and
		// the gift SP03 with quantity 2.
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
		// With no quantities entered, applying is refused before any request.
		assertMessage("Không có sản phẩm nào được nhập số lượng");

		pick(order, 0, 3); // SP01 (VAT 10) and SP04 (VAT 5)
		type(order, 0, 4, "2");
		type(order, 1, 4, "1");
		order.findViewById(R.id.btnApKhuyenMai).performClick();
		// Products with two different VAT rates are refused.
		assertMessage("Lỗi tồn tại 2 thuế xuất trong đơn hàng");
		// Child 7 of a row removes that row.
		row(order, 1).getChildAt(7).performClick(); // drop SP04
		assertEquals(1, rows(order));

		// RESULT 1 from the sales-limit check makes the screen ask before going on; this reply
		// stays in force for the rest of the test.
		reply("kiemtravuotdoanhso", text("[{\"RESULT\":\"1\"}]"));
		order.findViewById(R.id.btnApKhuyenMai).performClick();
		assertMessage("Khách hàng đã vượt doanh số, \nbạn có muốn tiếp tục?");
		shown().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		// Declining stops the apply, so ApKhuyenMaiDonHang is never sent.
		assertNull(server.last("ApKhuyenMaiDonHang"));

		pick(order, 0); // SP01 once more
		type(order, 0, 4, "3");
		reply("ApKhuyenMaiDonHang", table(km("", "", "0", "0", "0", "", "0", "0", "0", "0", "0", "Bạn cần chọn CTKM điểm!")));
		order.findViewById(R.id.btnApKhuyenMai).performClick();
		assertMessage("Khách hàng đã vượt doanh số, \nbạn có muốn tiếp tục?");
		shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertMessage("Có sản phẩm trùng mã trong đơn hàng, bạn muốn?");
		// SP01 now sits in two rows with 2 and 3; adding them up sends a single SP01#5#10000.
		shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // add the quantities up
		assertEquals("SP01#5#10000", sent("ApKhuyenMaiDonHang").params.get("sanpham"));
		// A reply whose only row carries thongBao shows that text and saves nothing.
		assertMessage("Bạn cần chọn CTKM điểm!");
		assertNull(server.last("createDonHang"));
	}

	/** The promotion dialog, and its rows (each: header, then the product lines). */
	static Dialog promotionDialog() {
		// Waits for a showing dialog that has the adjust button, since the dialog opens after the
		// server reply.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btnDieuChinh) != null);
		return ShadowDialog.getLatestDialog();
	}

	static RelativeLayout header(Dialog d, int i) {
		// Each dialog row is a LinearLayout whose child 0 is the header and child 1 the product
		// lines.
		return (RelativeLayout) ((LinearLayout) ((LinearLayout) d.findViewById(R.id.mainLayout)).getChildAt(i)).getChildAt(0);
	}

	static EditText giftQuantity(Dialog d, int i, int line) {
		LinearLayout lines = (LinearLayout) ((LinearLayout) ((LinearLayout) d.findViewById(R.id.mainLayout)).getChildAt(i)).getChildAt(1);
		// In a product line, child 1 is the quantity EditText.
		return (EditText) ((LinearLayout) lines.getChildAt(line)).getChildAt(1);
	}

	@Test
	public void adjustingToNoPromotionOffersToSaveWithoutThem() throws Exception {
		// DungSanPham 1 marks KM01 as sharing products, which opens the dialog instead of saving.
		reply("ApKhuyenMaiDonHang", table(km("KM01", "Giảm 15.000đ", "1", "1", "1", "-", "0", "15000", "0", "1", "11", "")));
		reply("createDonHang", table(row("RESULT", "1", "MSG", "Lưu đơn hàng thành công", "SODONHANG", "9001", "thongtinsp", "")));
		NhapDonHangActivity order = orderWithTwoProducts();
		order.findViewById(R.id.btnApKhuyenMai).performClick();
		Dialog d = promotionDialog();
		// The adjust call will get an empty table, leaving no promotion.
		reply("ApKhuyenMaiDonHang", table());
		d.findViewById(R.id.btnDieuChinh).performClick();
		Dialog yesNo = dialogWith(R.id.btnSubmit);
		assertEquals("Không có CTKM nào được chọn, bạn muốn lưu đơn hàng ?",
				((TextView) yesNo.findViewById(R.id.txtText)).getText().toString());
		yesNo.findViewById(R.id.btnSubmit).performClick();
		SoapServer.Request save = sent("createDonHang");
		// Saving without promotions sends an empty khuyenmai string with the products unchanged.
		assertEquals("", save.params.get("khuyenmai"));
		assertEquals("SP01&10&10000&10.0;SP02&4&25000&10.0", save.params.get("sanpham"));
	}

	/** The drag-and-swipe callback the dialog attached to its list. */
	static ItemTouchHelper.Callback touchCallback(RecyclerView list) throws Exception {
		// ItemTouchHelper sits as the list's first item decoration; its private callback is read
		// so moves and swipes can be driven without touch events.
		Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
		f.setAccessible(true);
		return (ItemTouchHelper.Callback) f.get(list.getItemDecorationAt(0));
	}

	@Test
	public void sharedProductsAreReorderedAdjustedAndSavedWithTheChosenGifts() throws Exception {
		reply("ApKhuyenMaiDonHang", table(
				km("KM01", "Giảm 15.000đ", "1", "1", "1", "-", "0", "15000", "0", "1", "11", ""),
				km("KM02", "Tặng nước hoặc sữa", "2", "3", "2", "SP03 -- 2;SP01 -- 2", "2", "0", "1", "1", "12", ""),
				km("KM03", "Giảm 2%", "1", "2", "1", "-", "0", "4000", "0", "1", "13", "")));
		NhapDonHangActivity order = orderWithTwoProducts();
		order.findViewById(R.id.btnApKhuyenMai).performClick();
		Dialog d = promotionDialog();
		// All three rows have DungSanPham 1, so the shared-products warning shows.
		assertEquals(View.VISIBLE, d.findViewById(R.id.warningLayout).getVisibility());

		// Save is refused until the shared products are adjusted.
		d.findViewById(R.id.btnSave).performClick();
		assertMessage("Có chương trình khuyến mại dùng chung sản phẩm. Bạn phải nhấn 'Điều Chỉnh' trước !");

		// KM02 moves up a row; KM03 is dragged to the top, then KM01 is swiped away.
		header(d, 1).getChildAt(3).performClick();
		// Tapping child 3 of row 1's header moved KM02 above KM01.
		assertEquals("1", ((TextView) header(d, 0).getChildAt(0)).getText().toString());
		assertEquals("Tặng nước hoặc sữa", ((TextView) header(d, 0).getChildAt(1)).getText().toString());
		RecyclerView list = (RecyclerView) d.findViewById(R.id.RecyclerViewKM);
		// Idling the main looper lets pending layout run so view holders exist for the positions
		// looked up next.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ItemTouchHelper.Callback touch = touchCallback(list);
		// After the up-move the order is KM02, KM01, KM03; moving 2 to 0 gives KM03, KM02, KM01,
		// and swiping position 2 drops KM01.
		touch.onMove(list, list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(0));
		touch.onSwiped(list.findViewHolderForAdapterPosition(2), ItemTouchHelper.END);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, list.getAdapter().getItemCount());
		assertEquals("Giảm 2%", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name)).getText().toString());

		// The adjusted reply clears DungSanPham, so the warning goes away.
		reply("ApKhuyenMaiDonHang", table(
				km("KM01", "Giảm 15.000đ", "1", "1", "1", "-", "0", "15000", "0", "0", "11", ""),
				km("KM02", "Tặng nước hoặc sữa", "2", "3", "2", "SP03 -- 2;SP01 -- 2", "2", "0", "1", "0", "12", "")));
		int before = server.requests().size();
		d.findViewById(R.id.btnDieuChinh).performClick();
		until(() -> server.requests().size() > before && server.last("ApKhuyenMaiDonHang") != null);
		// Taken as the newest request once the wait has seen an ApKhuyenMaiDonHang sent.
		SoapServer.Request adjust = server.requests().get(server.requests().size() - 1);
		assertEquals("1", adjust.params.get("dieuchinh"));
		// Each chuoiSort item is scheme#position#TraKhuyenMai#soXuat for the rows left: KM03 at 0
		// and KM02 at 1; the swiped KM01 is absent.
		assertEquals("KM03#0#13#1;KM02#1#12#2", adjust.params.get("chuoiSort"));
		until(() -> d.findViewById(R.id.warningLayout).getVisibility() == View.GONE);

		// Rebuilt without shared products: the gift lines, capped at 2 sets of 2.
		assertEquals("Tặng nước hoặc sữa (Tổng lượng:4)", ((TextView) header(d, 1).getChildAt(1)).getText().toString());
		// The total 4 is soXuat 2 times 2 per set, and the first gift line starts with all of it.
		assertEquals("4", giftQuantity(d, 1, 0).getText().toString());
		giftQuantity(d, 1, 1).setText("1");
		d.findViewById(R.id.btnSave).performClick();
		// With the lines at 4 and 1, the total 5 exceeds the cap of 4, so saving is refused.
		assertMessage("Tổng lượng sản phẩm CTKM 2 vượt quá số lượng cho phép (4)");

		reply("createDonHang", table(row("RESULT", "1", "MSG", "Lưu đơn hàng thành công", "SODONHANG", "9001", "thongtinsp", "")));
		// 3 + 1 = 4 fits the cap, and ticking header 0's checkbox drops KM01 from the save.
		giftQuantity(d, 1, 0).setText("3");
		((CheckBox) header(d, 0).getChildAt(4)).performClick(); // Không lấy CTKM
		d.findViewById(R.id.btnSave).performClick();
		SoapServer.Request save = sent("createDonHang");
		// Only KM02 is saved, one item per gift line with its own product and quantity.
		assertEquals("KM02#12#2#0#SP03#3;KM02#12#2#0#SP01#1", save.params.get("khuyenmai"));
	}

	@Test
	public void pointsPromotionFillsThePointsAndGoesWithTheOrder() throws Exception {
		// One points promotion, id 7 worth 50 points, listed after the spinner's first entry.
		reply("getKhuyenMaiDiem", text("[{\"pk_seq\":\"7\",\"scheme\":\"D01\",\"diengiai\":\"Tích điểm Tết\",\"diem\":\"50\"}]"));
		// masp: the product's id, which the screen matches its rows by.
		reply("getDiem_SP", text("[{\"MSG\":\"[{\\\"masp\\\":\\\"1\\\",\\\"tongdiem\\\":\\\"100\\\",\\\"diem\\\":\\\"10\\\"},"
				+ "{\\\"masp\\\":\\\"2\\\",\\\"tongdiem\\\":\\\"20\\\",\\\"diem\\\":\\\"5\\\"}]\"}]"));
		reply("ApKhuyenMaiDonHang", table());
		reply("createDonHang", table(row("RESULT", "1", "MSG", "Lưu đơn hàng thành công", "SODONHANG", "9001", "thongtinsp", "")));
		NhapDonHangActivity order = orderWithTwoProducts();
		Spinner tld = (Spinner) order.findViewById(R.id.spinnerTLD);
		assertEquals(2, tld.getAdapter().getCount());
		assertEquals("Tích điểm Tết", tld.getAdapter().getItem(1));
		// A failed points call leaves the order usable.
		tld.setSelection(1);
		// No TinhDiemKhuyenMai reply has been queued yet when this call goes out.
		until(() -> server.last("TinhDiemKhuyenMai") != null);
		settle();
		assertTrue(order.findViewById(R.id.btnApKhuyenMai).isEnabled());
		reply("TinhDiemKhuyenMai", "120");
		// Switching away and back makes the screen send the points call again, now answered with
		// 120.
		tld.setSelection(0);
		settle();
		tld.setSelection(1);
		until(() -> text(order, R.id.txtsodiemDH).equals("120.0"));
		SoapServer.Request tinh = server.last("TinhDiemKhuyenMai");
		assertEquals("7", tinh.params.get("ctkmDiemId"));
		// listsp pairs each product code with its typed quantity.
		assertEquals("SP01#10;SP02#4", tinh.params.get("listsp"));
		assertEquals("50", text(order, R.id.txtsodiem));
		assertEquals("100", cell(order, 0, 6));
		assertEquals("20", cell(order, 1, 6));
		// 170 = the promotion's 50 plus the product points 100 and 20, which reach column 6 by
		// matching masp to each row's product id.
		assertEquals("170.0", text(order, R.id.TongDiem));
		assertEquals("120.0", text(order, R.id.txtsodiemDH));

		order.findViewById(R.id.btnApKhuyenMai).performClick();
		// The chosen points promotion goes with both the apply and the save, and the save also
		// carries the computed order points.
		assertEquals("7", sent("ApKhuyenMaiDonHang").params.get("ctkmDiem_fk"));
		SoapServer.Request save = sent("createDonHang");
		assertEquals("7", save.params.get("ctkmDiem_fk"));
		assertEquals("120.0", save.params.get("SoDiemCTKM"));
	}

	/** The latest dialog showing the given view. */
	static Dialog dialogWith(int id) {
		// Polls until the newest dialog is showing and contains the view, since dialogs open after
		// async work.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	static String listCell(ListView lv, int i, int id) {
		// Builds a fresh row view from the adapter, so the text can be read whether or not the row
		// is laid out.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	@Test
	public void accumulationLimitsAndSpecialAccumulationDialogs() throws Exception {
		String thuong = "[{\"SANPHAM\":\"\",\"donvi\":\"0\",\"muc\":\"1\",\"tumuc\":\"1000000\",\"denmuc\":\"5000000\",\"chietkhau\":\"2\"},"
				+ "{\"SANPHAM\":\"SP03\",\"donvi\":\"1\",\"muc\":\"2\",\"tumuc\":\"5000000\",\"denmuc\":\"9000000\",\"chietkhau\":\"0\"}]";
		// The reply is @-separated fields followed by the levels JSON; the list shows the second
		// and third fields.
		reply("Donhang_HienThiTBTL", text("5@Tích lũy quý 4@Mức 1@1000000@5000000@" + thuong));
		String dacbiet = "[{\"DuyetKm_FK\":\"31\",\"diengiai\":\"TL đặc biệt A\",\"ischeck\":\"0\",\"vat\":\"10\",\"tratien\":\"500000\",\"trasp\":\"\"},"
				+ "{\"DuyetKm_FK\":\"32\",\"diengiai\":\"TL đặc biệt B\",\"ischeck\":\"0\",\"vat\":\"5\",\"tratien\":\"0\",\"trasp\":\"SP03;Nước;4@\"}]";
		// MSG holds the special list as an escaped JSON string inside the outer array.
		reply("RsTichluyDacBiet", text("[{\"RESULT\":\"1\",\"MSG\":\"" + dacbiet.replace("\"", "\\\"") + "\"}]"));
		reply("createDonHang", table(row("RESULT", "1", "MSG", "Lưu đơn hàng thành công", "SODONHANG", "9001", "thongtinsp", "")));
		NhapDonHangActivity order = orderWithTwoProducts();

		// Display/accumulation programmes (loaded on their own thread), then the levels of the one tapped.
		until(() -> {
			// Clicked on every poll because the programmes load on another thread and an early
			// click may show nothing.
			order.findViewById(R.id.imagebtnchon).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.lv1) != null;
		});
		ListView lv = (ListView) dialogWith(R.id.lv1).findViewById(R.id.lv1);
		assertEquals("Tích lũy quý 4", listCell(lv, 0, R.id.tex1));
		assertEquals("Mức 1", listCell(lv, 0, R.id.tex2));
		shadowOf(lv).performItemClick(0);
		Dialog levels = dialogWith(R.id.lv1);
		assertEquals("CHI TIẾT CHƯƠNG TRÌNH TÍCH LŨY", ((TextView) levels.findViewById(R.id.texttieude)).getText().toString());
		lv = (ListView) levels.findViewById(R.id.lv1);
		assertEquals(2, lv.getAdapter().getCount());
		// Level 0's denmuc shows grouped and its chietkhau 2 as Ck: 2%, while level 1 names its
		// product SP03.
		assertEquals("5,000,000", listCell(lv, 0, R.id.tex3));
		assertEquals("Ck: 2%", listCell(lv, 0, R.id.tex4));
		assertEquals("Sp: SP03", listCell(lv, 1, R.id.tex4));
		levels.findViewById(R.id.buttonthoat).performClick();

		// Product limits: none, then a report.
		order.findViewById(R.id.imagebtnhm).performClick();
		// No thongtinsp reply is queued at first, so the screen reports no limited products.
		assertMessage("Không có sản phẩm hạn mức nào.");
		reply("thongtinsp", text("<b>SP01: còn 10</b>"));
		order.findViewById(R.id.imagebtnhm).performClick();
		WebView web = (WebView) dialogWith(R.id.webview).findViewById(R.id.webview);
		// The report HTML reaches the dialog's WebView unchanged.
		assertShows("<b>SP01: còn 10</b>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		dialogWith(R.id.webview).findViewById(R.id.btnApprove).performClick(); // stay on the order

		// Special accumulation: saving warns while none is ticked; the ticked one goes with the order.
		order.findViewById(R.id.btnLuuDon).performClick();
		// Saving while a special accumulation exists but none is ticked asks first; declining
		// leaves the order unsaved.
		assertMessage("Đơn hàng có chương trình tích lũy chưa chọn, bạn có muốn tiếp tục?");
		shown().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		order.findViewById(R.id.textView_tichlydb).performClick();
		Dialog db = dialogWith(R.id.lv1);
		lv = (ListView) db.findViewById(R.id.lv1);
		assertEquals("trả tiền: 500,000", listCell(lv, 0, R.id.txtNameChitiet));
		// trasp "SP03;Nước;4@" shows the code and quantity, while tratien 500000 shows as grouped
		// money.
		assertEquals("Sp:SP03\t  sl:4\n", listCell(lv, 1, R.id.txtNameChitiet));
		// Ticking programme A and closing the dialog puts its description on the order.
		shadowOf(lv).performItemClick(0);
		db.findViewById(R.id.buttonthoat).performClick();
		assertEquals("TL đặc biệt A", text(order, R.id.textView_tichlydb));
		assertNull(server.last("createDonHang"));
		order.findViewById(R.id.btnLuuDon).performClick();
		// The ticked programme is sent as DuyetKm_FK_vat, here 31_10.
		assertEquals("31_10", sent("createDonHang").params.get("listtichluyDB"));

		// The options menu opens the promotion list.
		shadowOf(order).clickMenuItem(2);
		next(order, CtkmActivity.class);
	}

	@Test
	public void promotionListFromTheMainScreen() throws Exception {
		// Two programmes, each becoming one table row in the page.
		reply("getCTKMList", table(
				row("SCHEME", "KM01", "DIENGIAI", "Giảm 15.000đ", "TUNGAY", "2026-12-01", "DENNGAY", "2026-12-31", "NGANSACH", "1000000", "DADUNG", "150000"),
				row("SCHEME", "KM02", "DIENGIAI", "Tặng nước", "TUNGAY", "2026-12-01", "DENNGAY", "2027-01-15", "NGANSACH", "500000", "DADUNG", "0")));
		MainActivity main = login();
		main.findViewById(R.id.imgCtkm).performClick();
		until(() -> shown() != null && shown().getListView() != null);
		choose(1); // 0 is the prompt
		CtkmActivity ctkm = next(main, CtkmActivity.class);
		assertEquals("1", sent("getCTKMList").params.get("nppId"));
		WebView web = (WebView) ctkm.findViewById(R.id.webview);
		until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// Each programme renders as td cells for scheme, description, start and end in that order.
		assertShows("<td>KM01</td> <td>Giảm 15.000đ</td> <td>2026-12-01</td> <td>2026-12-31</td>", page);
		assertShows("<td>KM02</td>", page);
	}
}
