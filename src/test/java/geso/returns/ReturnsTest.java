/*
 * Checks the return order, cash collection and stock screens against the stub SOAP server. Canned
 * replies are stored, and each screen is reached from the main tiles or started by intent. Fields
 * and table cells are then filled, and the request a save sends is checked field by field, along
 * with the message box shown afterwards. Message boxes are read through alertMessage, which skips
 * progress dialogs, and shows() waits for a given one. count() tallies requests by method, which
 * shows both reloads and refused saves.
 */
package geso.returns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import geso.AppTest;
import geso.activity.Activity_Tonkhocuahieu;
import geso.activity.DonTraHangListActivity;
import geso.activity.MainActivity;
import geso.activity.NhapTonKhoActivity;
import geso.activity.ThuTienListActivity;
import geso.activity.TraHangTheoSanPhamActivity;
import geso.best.pdaichnhannew.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class ReturnsTest extends AppTest {

	// ---- new return and return list ----

	@Test
	public void newReturnIsRefusedWhenEmptyThenSaved() throws Exception {
		// Two products, P1 at 15000 and P2 at 5000.
		reply("getSanphamList", table(product("P1", "Sữa hộp", "15000"), product("P2", "Bánh quy", "5000")));
		reply("createDonTraHang", table(row("RESULT", "1", "MSG", "Đã lưu đơn trả hàng", "SODONTRAHANG", "T9")));
		MainActivity main = loginAndPick(0, 1);
		main.findViewById(R.id.imgTrahang).performClick();
		TraHangTheoSanPhamActivity tra = next(main, TraHangTheoSanPhamActivity.class);
		TableLayout tb = (TableLayout) tra.findViewById(R.id.tbSpContent);
		// One table row per product.
		until(() -> tb.getChildCount() == 2);
		assertEquals("Bánh quy", cell(tb, 1, 0).getText().toString());

		tra.findViewById(R.id.btnLuu).performClick();
		// With every quantity empty the save is refused and nothing is sent.
		assertEquals("Không có sản phẩm nào được nhập số lượng", message());
		assertNull(server.last("createDonTraHang"));

		((EditText) cell(tb, 0, 2)).setText("3");
		((EditText) cell(tb, 1, 2)).setText("2");
		tra.findViewById(R.id.btnLuu).performClick();
		Map<String, String> p = sent("createDonTraHang").params;
		// Each line is id&quantity&unit price, and the lines are joined by ';' in table order.
		assertEquals("P1&3&15000;P2&2&5000", p.get("sanpham"));
		// 3 × 15000 + 2 × 5000 = 55000, sent as a double's text.
		assertEquals("55000.0", p.get("tonggiatri"));
		assertEquals("501", p.get("khId"));
		assertEquals("1", p.get("nppId"));
		// The order date goes out as day-month-year.
		assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()), p.get("ngaydh"));
		shows("Đã lưu đơn trả hàng");
		// The save sets the return list's static reload flag.
		assertTrue(DonTraHangListActivity.needToReloadDonHangList);
	}

	@Test
	public void returnListOpensAReturnInViewMode() throws Exception {
		// Two returns, T7 and T8, for the two customers.
		reply("getDontrahangList", text("[" + dth("T7", "Tạp hóa An", "501", "35000", "1") + ","
				+ dth("T8", "Cửa hàng Bình", "502", "12000", "3") + "]"));
		reply("initSanPhamTra_DH", table(row("pk_seq", "P1", "ma", "SP01", "ten", "Sữa hộp", "dongia", "15000", "soluong", "2"),
				row("pk_seq", "P2", "ma", "SP02", "ten", "Bánh quy", "dongia", "5000", "soluong", "1")));
		MainActivity main = loginAndPick(0, 1);
		main.findViewById(R.id.imgXemDuLieu).performClick();
		choose(1);
		DonTraHangListActivity list = next(main, DonTraHangListActivity.class);
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.mainLayout);
		// One row per return.
		until(() -> rows.getChildCount() == 2);
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		assertEquals(today, server.last("getDontrahangList").params.get("tungay"));
		// Each row's second child holds the text lines: the title first, then the amount at index
		// 2.
		LinearLayout card = (LinearLayout) ((LinearLayout) rows.getChildAt(1)).getChildAt(1);
		assertEquals("T8 - Cửa hàng Bình", ((TextView) card.getChildAt(0)).getText().toString());
		// The amount 12000 is shown with a comma and the đ sign.
		assertEquals("12,000 đ", ((TextView) card.getChildAt(2)).getText().toString());

		// Opening T7 loads that return's lines by dthId.
		rows.getChildAt(0).performClick();
		TraHangTheoSanPhamActivity tra = next(list, TraHangTheoSanPhamActivity.class);
		assertEquals("T7", server.last("initSanPhamTra_DH").params.get("dthId"));
		TableLayout tb = (TableLayout) tra.findViewById(R.id.tbSpContent);
		assertEquals(2, tb.getChildCount());
		assertEquals("Sữa hộp", cell(tb, 0, 0).getText().toString());
		assertEquals("2", cell(tb, 0, 2).getText().toString());
		// In view mode the quantity fields are disabled and the save button is gone.
		assertFalse(cell(tb, 1, 2).isEnabled());
		assertEquals(View.GONE, tra.findViewById(R.id.btnLuu).getVisibility());
		assertEquals("Tạp hóa An", ((TextView) tra.findViewById(R.id.khInfo)).getText().toString());
		// The stored year-month-day date is shown as day-month-year.
		assertEquals("14-12-2026", ((TextView) tra.findViewById(R.id.NgayNhap)).getText().toString());
		// The product list used for a new return is never requested.
		assertNull(server.last("getSanphamList"));
	}

	// ---- cash collection ----

	@Test
	public void cashCollectionEditsAReceiptOnTheKeyboard() throws Exception {
		// TT1 has a note, which becomes the reason when it is saved; TT2 has none.
		reply("ThuTien_GetList", table(receipt("501", "Tạp hóa An", "Thu đợt 1", "200000", "TT1"),
				receipt("502", "Cửa hàng Bình", "", "50000", "TT2")));
		reply("ThuTien_GetCongNo", table(row("hoadonId", "HD1", "SOTIENVND", "300000"), row("hoadonId", "HD2", "SOTIENVND", "150000")));
		reply("ThuTien_Luu", table(row("RESULT", "1", "MSG", "Đã lưu thu tiền", "SODONHANG", "TT1")));
		ThuTienListActivity tt = openThuTien();
		ListView lv = (ListView) tt.findViewById(R.id.listviewThutien);
		assertEquals("1", server.last("ThuTien_GetList").params.get("nppId"));
		// List items are plain strings with the customer after "KH:".
		assertTrue(((String) lv.getAdapter().getItem(1)).contains("KH:Cửa hàng Bình"));

		shadowOf(lv).performItemClick(0);
		Dialog d = ShadowDialog.getLatestDialog();
		// Opening an existing receipt asks for the debts tied to its id.
		assertEquals("TT1", sent("ThuTien_GetCongNo").params.get("thutienId"));
		ListView hd = (ListView) d.findViewById(R.id.listhoadon);
		until(() -> hd.getAdapter() != null && hd.getAdapter().getCount() == 2);
		assertEquals("Mã HĐ:HD2 - Số tiền:150,000", hd.getAdapter().getItem(1));
		// The amount to collect is the sum of the invoices: 300000 + 150000 = 450,000.
		assertEquals("Tiền cần thu:450,000", ((TextView) d.findViewById(R.id.tvTongtien)).getText().toString());

		EditText so = (EditText) d.findViewById(R.id.txtThutien);
		// Focus on the amount field brings up the on-screen keyboard.
		so.requestFocus();
		KeyboardView kb = (KeyboardView) d.findViewById(R.id.keyboardview);
		assertEquals(View.VISIBLE, kb.getVisibility());
		assertEquals("200000", so.getText().toString());
		// The cursor goes to the end so the deletes remove the last digits.
		so.setSelection(so.length());
		// The listener getter is not public, so it is reached by reflection.
		KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(kb, "getOnKeyboardActionListener");
		// Two deletes turn 200000 into 2000, '5' and '0' make it 200050, and DONE hides the
		// keyboard.
		for (int code : new int[] { Keyboard.KEYCODE_DELETE, Keyboard.KEYCODE_DELETE, '5', '0', Keyboard.KEYCODE_DONE })
			keys.onKey(code, null);
		assertEquals(View.GONE, kb.getVisibility());
		d.findViewById(R.id.btnSave).performClick();
		Map<String, String> p = sent("ThuTien_Luu").params;
		// The edited amount goes out as 200050.0.
		assertEquals("200050.0", p.get("sotien"));
		assertEquals("501", p.get("khId"));
		assertEquals("TT1", p.get("thutienId"));
		// lydo carries the receipt's note.
		assertEquals("Thu đợt 1", p.get("lydo"));
		shows("Đã lưu thu tiền");
		// A successful save closes the dialog and reloads the list, which is the second
		// ThuTien_GetList.
		assertFalse(d.isShowing());
		until(() -> count("ThuTien_GetList") == 2);

		// A reload that finds nothing empties the list.
		reply("ThuTien_GetList", table());
		// LoadThutienList is called directly to reload with the empty reply.
		tt.LoadThutienList();
		until(() -> lv.getAdapter().getCount() == 0);
	}

	@Test
	public void newReceiptNeedsACustomerFollowsTheChosenOneAndShowsTheServerError() throws Exception {
		reply("ThuTien_GetList", table(receipt("501", "Tạp hóa An", "", "200000", "TT1")));
		reply("ThuTien_GetCongNo", table(row("hoadonId", "HD1", "SOTIENVND", "300000"), row("hoadonId", "HD2", "SOTIENVND", "150000")));
		reply("ThuTien_Luu", table(row("RESULT", "0", "MSG", "Số tiền vượt công nợ", "SODONHANG", "")));
		ThuTienListActivity tt = openThuTien();
		// btnSearch opens an empty receipt dialog.
		tt.findViewById(R.id.btnSearch).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btnSave).performClick();
		// Saving without a customer is refused before any request is sent.
		assertEquals("Vui lòng chọn Khách hàng", alertMessage());
		assertNull(server.last("ThuTien_Luu"));

		AutoCompleteTextView auto = (AutoCompleteTextView) d.findViewById(R.id.autoKH);
		ListView hd = (ListView) d.findViewById(R.id.listhoadon);
		pick(auto, " Tạp hóa An");
		// A new receipt has no id, so the debts request sends an empty thutienId.
		assertEquals("", sent("ThuTien_GetCongNo").params.get("thutienId"));
		until(() -> hd.getAdapter() != null && hd.getAdapter().getCount() == 2);
		// The new reply is stored before the switch, so the second load shows only HD9.
		reply("ThuTien_GetCongNo", table(row("hoadonId", "HD9", "SOTIENVND", "80000")));
		pick(auto, " Cửa hàng Bình");
		until(() -> count("ThuTien_GetCongNo") == 2);
		// Changing the customer reloads the debts for 502.
		assertEquals("502", server.last("ThuTien_GetCongNo").params.get("khId"));
		until(() -> hd.getAdapter().getCount() == 1);
		assertEquals("Mã HĐ:HD9 - Số tiền:80,000", hd.getAdapter().getItem(0));

		((EditText) d.findViewById(R.id.txtThutien)).setText("90000");
		d.findViewById(R.id.btnSave).performClick();
		assertEquals("502", sent("ThuTien_Luu").params.get("khId"));
		// RESULT 0 shows the server's MSG and leaves the dialog open for correction.
		shows("Số tiền vượt công nợ");
		assertTrue(d.isShowing());
	}

	// ---- distributor stock and customer stock ----

	@Test
	public void distributorStockShowsTheStockTable() throws Exception {
		// Two distributors, with loaiNPP 1 and 0.
		reply("getNhaPhanPhoiList", table(row("PK_SEQ", "1", "TEN", "NPP Một", "DIACHI", "HN", "DIENTHOAI", "1", "LAT", "0", "LONG", "0", "loaiNPP", "1"),
				row("PK_SEQ", "2", "TEN", "NPP Hai", "DIACHI", "HCM", "DIENTHOAI", "2", "LAT", "0", "LONG", "0", "loaiNPP", "0")));
		reply("getTonkhoPDA", text("[{\"MASP\":\"SP01\",\"TEN\":\"Sữa hộp\",\"TONHT\":\"1200\",\"TONTT\":\"1150\"},"
				+ "{\"MASP\":\"SP02\",\"TEN\":\"Bánh quy\",\"TONHT\":\"40\",\"TONTT\":\"35\"}]"));
		MainActivity main = login();
		main.findViewById(R.id.imgNhaPhanPhoi).performClick();
		choose(1);
		// After choose(1), the next list starts with the stock entry, which choose(0) opens.
		assertEquals("Tồn Kho Sản Phẩm", String.valueOf(alert().getListView().getAdapter().getItem(0)));
		choose(0);
		NhapTonKhoActivity tk = next(main, NhapTonKhoActivity.class);
		Map<String, String> p = sent("getTonkhoPDA").params;
		// The stock request carries distributor 1 and rep 100.
		assertEquals("1", p.get("nppId"));
		assertEquals("100", p.get("ddkdId"));
		WebView wv = (WebView) tk.findViewById(R.id.webView1);
		until(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(wv).getLastLoadDataWithBaseURL().data;
		// Stock numbers are comma-grouped: TONHT 1200 and TONTT 1150.
		assertTrue(html.contains("<td>SP02</td>") && html.contains("Bánh quy") && html.contains("<td>1,200</td><td>1,150</td>"));
		// The page template's content marker has been replaced.
		assertFalse(html.contains("____CONTENT____"));

		// PopupMenu's getMenu supplies a Menu instance for onCreateOptionsMenu without a window.
		Menu menu = new PopupMenu(tk, null).getMenu();
		tk.onCreateOptionsMenu(menu);
		assertTrue(tk.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
	}

	@Test
	public void customerStockPicksRemovesAndSavesRows() throws Exception {
		reply("getSanphamListDSKK", text("[" + skk("P1", "SP01", "Sữa hộp") + "," + skk("P2", "SP02", "Bánh quy") + ","
				+ skk("P3", "SP03", "Nước suối") + "]"));
		reply("TonKho_Khachhang", text("Đã lưu tồn kho"));
		MainActivity main = loginAndPick(0, 1);
		main.findViewById(R.id.imgKiemKho).performClick();
		choose(1);
		Activity_Tonkhocuahieu kk = next(main, Activity_Tonkhocuahieu.class);
		// The product list is requested for the picked customer, 501.
		assertEquals("501", sent("getSanphamListDSKK").params.get("khId"));

		// btnKtTonKho opens the product picker.
		kk.findViewById(R.id.btnKtTonKho).performClick();
		ListView lv = (ListView) kk.findViewById(R.id.listView1);
		EditText search = (EditText) kk.findViewById(R.id.inputSearch);
		// The search ignores case and Vietnamese marks: "suoi" and "Suối" both match only Nước
		// suối.
		search.setText("suoi");
		assertEquals(1, lv.getAdapter().getCount());
		search.setText("Suối");
		assertEquals(1, lv.getAdapter().getCount());
		// An empty search shows all three products again.
		search.setText("");
		assertEquals(3, lv.getAdapter().getCount());
		// populateItems builds the list's child views so their checkboxes can be clicked.
		shadowOf(lv).populateItems();
		for (int i = 0; i < 3; i++)
			((CheckBox) lv.getChildAt(i).findViewById(R.id.checkBox1)).performClick();
		kk.findViewById(R.id.findSelected).performClick();
		TableLayout tb = (TableLayout) kk.findViewById(R.id.tbSpContent);
		// All three ticked products become table rows.
		assertEquals(3, tb.getChildCount());
		// The name is followed by the unit in brackets.
		assertEquals("Bánh quy (hộp)", cell(tb, 1, 0).getText().toString());

		// Clicking column 2 of a row removes it: Bánh quy goes, which leaves Sữa hộp and Nước
		// suối.
		cell(tb, 1, 2).performClick();
		assertEquals(2, tb.getChildCount());
		((EditText) cell(tb, 0, 1)).setText("5");
		((EditText) cell(tb, 1, 1)).setText("7");
		kk.findViewById(R.id.btnApKhuyenMai).performClick();
		Map<String, String> p = sent("TonKho_Khachhang").params;
		// Each line is id_quantity, joined by ';': P1 with 5, P3 with 7.
		assertEquals("P1_5;P3_7", p.get("chuoisanpham"));
		assertEquals("1", p.get("NPP_FK"));
		shows("Đã lưu tồn kho");

		// After the reply the rows can be corrected and saved again.
		((EditText) cell(tb, 1, 1)).setText("8");
		kk.findViewById(R.id.btnApKhuyenMai).performClick();
		until(() -> count("TonKho_Khachhang") == 2);
		// The second save sends the corrected 8.
		assertEquals("P1_5;P3_8", server.last("TonKho_Khachhang").params.get("chuoisanpham"));
	}

	// ---- helpers ----

	private ThuTienListActivity openThuTien() {
		MainActivity main = login();
		// Started by intent with the login info; the main screen is used only to log in.
		ThuTienListActivity tt = start(ThuTienListActivity.class, new Intent().putExtra("info", main.info));
		ListView lv = (ListView) tt.findViewById(R.id.listviewThutien);
		// The list has an adapter once the first load has returned.
		until(() -> lv.getAdapter() != null);
		return tt;
	}

	private long count(String method) {
		// Counts every request so far for one method, which shows whether a reload or a refused
		// save happened.
		return server.requests().stream().filter(r -> r.method.equals(method)).count();
	}

	private static void shows(String message) {
		until(() -> message.equals(alertMessage()));
	}

	/** The message of the latest message box, passing over progress dialogs. */
	private static String alertMessage() {
		// ProgressDialog extends AlertDialog, so it is excluded by name. The newest message box
		// wins, and null means none has been shown.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog))
				return String.valueOf(shadowOf((AlertDialog) shown.get(i)).getMessage());
		return null;
	}


	private static TextView cell(TableLayout tb, int row, int col) {
		// Cells are returned as TextView; callers cast to EditText where the column holds an
		// input.
		return (TextView) ((TableRow) tb.getChildAt(row)).getChildAt(col);
	}

	private static String product(String id, String ten, String dongia) {
		// Fixed stock 100, quantity 0 and no promotion; only the id, name and price vary.
		return row("pk_seq", id, "ten", ten, "dongia", dongia, "hienhuu", "100", "soluong", "0", "chietkhau", "0", "ctkmId", "NA");
	}

	private static String dth(String id, String khTen, String khId, String tong, String trangthai) {
		// ngaynhap is fixed in year-month-day form, and the view-mode test expects it back as
		// day-month-year.
		return "{\"sodonhang\":\"" + id + "\",\"khTen\":\"" + khTen + "\",\"khId\":\"" + khId + "\",\"tonggiatri\":\"" + tong
				+ "\",\"trangthai\":\"" + trangthai + "\",\"ngaynhap\":\"2026-12-14\"}";
	}

	private static String receipt(String khId, String kh, String ghichu, String tien, String id) {
		// thongtinKh is the name shown after KH:, and ghichu is the note sent as lydo.
		return row("khId", khId, "thongtinKh", kh, "ghichu", ghichu, "sotienthu", tien, "thutienId", id);
	}

	private static String skk(String id, String ma, String ten) {
		// Every product has the unit hộp, which the stock table shows in brackets after the name.
		return "{\"pk_seq\":\"" + id + "\",\"ma\":\"" + ma + "\",\"ten\":\"" + ten + "\",\"donvi\":\"hộp\",\"dongia\":\"10000\",\"hienhuu\":\"50\"}";
	}
}
