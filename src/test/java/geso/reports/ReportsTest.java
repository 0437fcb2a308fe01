/*
 * Checks the sales, target, coverage, route, group and debt report screens against the stub SOAP
 * server. Each test stores canned replies for the report's method and opens the screen. It then
 * waits until the WebView, list or table shows the data and checks two things: the parameters the
 * screen sent, and what it built from the reply, including grouping, totals and number formatting.
 * report() reaches screens through the tile by list position, and open() starts them by intent
 * with the login info. Small static builders make reply rows with fixed values, so each test
 * varies only the fields it checks.
 */
package geso.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import geso.AppTest;
import geso.activity.BaoCaoChiTietDonHangActivity;
import geso.activity.BaoCaoCongNoKhachHangActivity;
import geso.activity.BaoCaoDSTheoNhom;
import geso.activity.BaoCaoDoPhuSanPhamActivity;
import geso.activity.BaoCaoDoanhSoNSPActivity;
import geso.activity.BaoCaoDoanhSoTrongNgayActivity;
import geso.activity.BaoCaoDoanhSoTrongQuyActivity;
import geso.activity.BaoCaoDoanhSoTrongThangActivity;
import geso.activity.BaoCaoDoanhSoTyTrongTrongQuyActivity;
import geso.activity.BaoCaoThucDatChiTieuSRActivity;
import geso.activity.Baocaochitietsanpham;
import geso.activity.DailySalesReportActivity;
import geso.activity.DoanhSoTuyenActivity;
import geso.activity.MainActivity;
import geso.best.pdaichnhannew.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

/** The report screens, from the Báo cáo tile or, for the ones nothing opens, from their intent. */
public class ReportsTest extends AppTest {
	/**
	 * The screens' default range is today to today, sent as yyyy-MM-dd; TODAY is fixed once when
	 * the class loads.
	 */
	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

	/** Taps Báo cáo on the main screen, picks report i and brings up the screen it opens. */
	static <T extends Activity> T report(MainActivity main, int i, Class<T> c) {
		main.findViewById(R.id.imgBaoCao).performClick();
		settle();
		// i is the report's position in the list the tile shows, from 0 for sales by day to 7 for
		// the product list.
		choose(i);
		return next(main, c);
	}

	/** A screen nothing opens, started with the intent its host would send (extra "info"). */
	static <T extends Activity> T open(MainActivity main, Class<T> c) {
		// MainActivity.info is static and is passed under the key info.
		return start(c, new Intent(main, c).putExtra("info", MainActivity.info));
	}

	/** The page the screen's WebView was last given. */
	static String html(Activity a) {
		org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL d =
				shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
		// Empty rather than null before anything is loaded, so until(() -> html(a).contains(...))
		// can poll from the start.
		return d == null ? "" : d.data;
	}

	static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		// Settling after the selection lets the spinner's listener and any reload it starts run
		// before the next step.
		settle();
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	static int count(String s, String part) {
		// With limit -1, trailing empty pieces are kept, so pieces minus one counts every match,
		// even at the ends: "AxA" split on "A" gives "", "x", "", three pieces, two matches.
		// Pattern.quote keeps characters such as '$' or '.' literal.
		return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	static String ngay(String kh, String ngay, String tcNgay, String tcKH) {
		// One sales-by-day row as JSON; tongcong is 3200000 on every row, and points and collected
		// amounts are fixed.
		return "{\"tenkh\":\"" + kh + "\",\"doanhso\":\"1\",\"NGAYNHAP\":\"" + ngay + "\",\"tcNgay\":\"" + tcNgay
				+ "\",\"tcKH\":\"" + tcKH + "\",\"tongcong\":\"3200000\",\"thuve\":\"0\",\"tvKH\":\"0\",\"tvNgay\":\"0\","
				+ "\"diemKH\":\"5\",\"diemNgay\":\"8\",\"tongdiem\":\"13\"}";
	}

	@Test
	public void salesByDayGroupsDaysAndCustomers() throws Exception {
		reply("BaoCao_DoanhSoTrongNgay", text("[" + ngay("Tạp hóa An", "2026-12-01", "1500000", "900000") + ","
				+ ngay("Cửa hàng Bình", "2026-12-01", "1500000", "600000") + ","
				+ ngay("Tạp hóa An", "2026-12-02", "1700000", "1700000") + "]"));
		BaoCaoDoanhSoTrongNgayActivity a = report(login(), 0, BaoCaoDoanhSoTrongNgayActivity.class);
		// The second day appearing means all three rows have been rendered.
		until(() -> html(a).contains("2026-12-02"));
		assertEquals(TODAY, server.last("BaoCao_DoanhSoTrongNgay").params.get("tungay"));
		assertEquals(TODAY, server.last("BaoCao_DoanhSoTrongNgay").params.get("denngay"));
		String h = html(a);
		// The day subtotal tcNgay, 1500000, is printed on the day's first row in bold red, grouped
		// with commas.
		assertTrue(h, h.contains("2026-12-01</td> <td  style=\"font-weight:bolder; color:red;\">1,500,000"));
		// A customer's own total tcKH is shown in blue: 600000 for Bình.
		assertTrue(h.contains("Cửa hàng Bình</td> <td  style=\"color:blue;\">600,000"));
		// An again under the second day, and the total row from the first row.
		assertEquals(2, count(h, "Tạp hóa An"));
		assertTrue(h.contains(">3,200,000</td>"));
		assertFalse(h.contains("____"));

		// A customer picked and then cleared no longer filters the report.
		pick((AutoCompleteTextView) a.findViewById(R.id.autoKH), " Cửa hàng Bình");
		tap(a, R.id.btnSearch);
		// Picking the name makes the next search filter by that customer's id, 502.
		until(() -> "502".equals(server.last("BaoCao_DoanhSoTrongNgay").params.get("khId")));
		tap(a, R.id.btnRemoveSanPham);
		tap(a, R.id.btnSearch);
		// After the clear button the filter is sent as an empty string rather than left at 502.
		until(() -> "".equals(server.last("BaoCao_DoanhSoTrongNgay").params.get("khId")));
	}

	@Test
	public void searchRefusesAFromDateAfterTheToDate() throws Exception {
		reply("BaoCao_DoanhSoTrongNgay", text("[]"));
		BaoCaoDoanhSoTrongNgayActivity a = report(login(), 0, BaoCaoDoanhSoTrongNgayActivity.class);
		// An empty reply shows the empty page.
		until(() -> html(a).contains("Không có dữ liệu"));
		Spinner tn = (Spinner) a.findViewById(R.id.spinnerTN);
		// The last from-day against the first to-day makes the range run backwards.
		select(a, R.id.spinnerTN, tn.getCount() - 1);
		select(a, R.id.spinnerDN, 0);
		tap(a, R.id.btnSearch);
		assertEquals("Từ ngày phải nhỏ hơn hoặc bằng đến ngày", message());
		// Moving the from-year brings up the year rule's refusal instead.
		select(a, R.id.spinnerTNam, 0);
		tap(a, R.id.btnSearch);
		assertTrue(message(), message().startsWith("Từ năm phải nhỏ hơn hoặc bằng đến năm"));
		// Neither refused search reached the server: only the opening load was sent.
		assertEquals(1, server.requests().stream().filter(r -> r.method.equals("BaoCao_DoanhSoTrongNgay")).count());
	}

	@Test
	public void salesByCustomerAndByQuarter() throws Exception {
		// Data holds ready-made table rows and tongcong is already formatted; the page shows both
		// as they stand.
		reply("BaoCao_DoanhSoTrongThangNew", text("[{\"RESULT\":\"1\",\"tongcong\":\"2,500,000\",\"Data\":"
				+ "\"<tr><td>Tạp hóa An</td><td>1,500,000</td></tr><tr><td>Cửa hàng Bình</td><td>1,000,000</td></tr>\"}]"));
		reply("BaoCao_DoanhSoTrongQuy", text("[" + quy("Tạp hóa An", "900000") + "," + quy("Tạp hóa An", "900000") + ","
				+ quy("Cửa hàng Bình", "600000") + "]"));
		MainActivity main = login();
		BaoCaoDoanhSoTrongThangActivity t = report(main, 1, BaoCaoDoanhSoTrongThangActivity.class);
		until(() -> html(t).contains("Cửa hàng Bình"));
		assertEquals("Doanh số khách hàng", ((TextView) t.findViewById(R.id.textTitle)).getText().toString());
		assertTrue(html(t).contains("<td>Tạp hóa An</td><td>1,500,000</td>"));
		assertTrue(html(t).contains("2,500,000&nbsp"));
		assertEquals(TODAY, server.last("BaoCao_DoanhSoTrongThangNew").params.get("tungay"));

		BaoCaoDoanhSoTrongQuyActivity q = report(main, 2, BaoCaoDoanhSoTrongQuyActivity.class);
		until(() -> html(q).contains("Cửa hàng Bình"));
		// Calendar.MONTH counts from 0, so November (10) gives 10 / 3 + 1 = quarter 4.
		assertEquals("" + (Calendar.getInstance().get(Calendar.MONTH) / 3 + 1), server.last("BaoCao_DoanhSoTrongQuy").params.get("quy"));
		assertEquals("" + YEAR, server.last("BaoCao_DoanhSoTrongQuy").params.get("nam"));
		String h = html(q);
		// One row per customer, then the total of the last row.
		assertEquals(1, count(h, "Tạp hóa An"));
		assertTrue(h.contains("Cửa hàng Bình</td> <td  style=\"color:blue;\">600,000"));
		assertTrue(h.contains(">2,400,000&nbsp"));

		// A reply whose RESULT is not "1" shows the empty page.
		reply("BaoCao_DoanhSoTrongThangNew", text("[{\"RESULT\":\"0\"}]"));
		// Searching again on the month screen picks up the new reply.
		tap(t, R.id.btnSearch);
		until(() -> html(t).contains("Không có dữ liệu"));
	}

	static String quy(String kh, String tcKH) {
		return "{\"tenkh\":\"" + kh + "\",\"doanhso\":\"1\",\"phantram\":\"0\",\"tcKH\":\"" + tcKH + "\",\"tongcong\":\"2400000\","
				+ "\"thuve\":\"0\",\"tvKH\":\"0\",\"diemKH\":\"3\",\"tongDiem\":\"9\"}";
	}

	@Test
	public void orderDetailsByDayAndOrder() throws Exception {
		// Two orders with two lines each; Bánh has quantity 0 and Kem $1 carries a dollar sign.
		reply("BaoCao_ChiTietDonHang", table(ct("DH1", "Tạp hóa An", "Sữa", "2", "50000"), ct("DH1", "Tạp hóa An", "Bánh", "0", "0"),
				ct("DH2", "Cửa hàng Bình", "Kẹo", "3", "30000"), ct("DH2", "Cửa hàng Bình", "Kem $1", "1", "5000")));
		BaoCaoChiTietDonHangActivity a = report(login(), 3, BaoCaoChiTietDonHangActivity.class);
		until(() -> html(a).contains("Kẹo"));
		assertEquals(TODAY, server.last("BaoCao_ChiTietDonHang").params.get("tungay"));
		assertEquals("1", server.last("BaoCao_ChiTietDonHang").params.get("nppId"));
		String h = html(a);
		// The order header appears once although DH1 has two lines.
		assertEquals(1, count(h, "DH1 - Tạp hóa An - 1"));
		assertTrue(h.contains("DH2 - Cửa hàng Bình - 1"));
		// A line with no quantity is red.
		assertTrue(h.contains("<td style=\"color:red;\"  >Bánh</td>"));
		// An ordinary line: quantity 2 and amount 50000 shown as 50,000, with no colour.
		assertTrue(h.contains("<td  >Sữa</td> <td  >2</td> <td  >50,000</td>"));
		// A '$' in a name is shown as it is.
		assertTrue(h.contains("Kem $1"));
	}

	static String ct(String dh, String kh, String sp, String sl, String tien) {
		// Order-detail rows share the customer id, date, order total and points; only the order,
		// customer, product, quantity and amount vary.
		return row("khId", "501", "DHID", dh, "khTen", kh, "trangthai", "1", "spten", sp, "thanhtien", tien, "SOLUONG", sl,
				"NGAYNHAP", "2026-12-01", "TONGTIEN", "80000", "diem", "1", "tongdiem", "2");
	}

	@Test
	public void targetsOfTheRepWithTheirTotalAndMenu() throws Exception {
		// These rows come from the JSON builder ct(ten, tile, diem), not from the seven-argument
		// order-detail ct.
		reply("BCThucDatDSDDKD", text("[" + ct("Doanh số", "0.85", "30.5") + "," + ct("Độ phủ", "0.5", "20") + "]"));
		DailySalesReportActivity a = report(login(), 4, DailySalesReportActivity.class);
		until(() -> html(a).contains("Độ phủ"));
		assertEquals("" + YEAR, server.last("BCThucDatDSDDKD").params.get("nam"));
		String h = html(a);
		// TiLe is a fraction, so 0.85 is shown as 85.00%.
		assertTrue(h, h.contains("<td>85.00%</td>"));
		// The reply has no total field, so the total is the sum of the diem values: 30.5 + 20 =
		// 50.50.
		assertTrue(h.contains("Tổng Điểm</td><td colspan=\"3\" style = \"font-weight:bold; \">50.50</td>"));

		// RoboMenu gives onCreateOptionsMenu a menu to fill without a real window.
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		// Selecting the settings item must report it as handled.
		assertTrue(a.onOptionsItemSelected(menu.findItem(R.id.action_settings)));

		// A status reply with RESULT "0" shows its message and an empty table.
		reply("BCThucDatDSDDKD", text("[{\"MSG\":\"Chưa có chỉ tiêu tháng này\",\"RESULT\":\"0\"}]"));
		// Position 0 of the month spinner is sent as thang 1.
		select(a, R.id.spinnerThang1, 0);
		tap(a, R.id.btnSearch);
		until(() -> "1".equals(server.last("BCThucDatDSDDKD").params.get("thang")));
		until(() -> "Chưa có chỉ tiêu tháng này".equals(message()));
		// The earlier rows are cleared rather than kept under the message.
		assertFalse(html(a).contains("Độ phủ"));
	}

	static String ct(String ten, String tile, String diem) {
		// ChiTieu 100 and thucDat 85 are fixed; TiLe and diem go in as JSON numbers, not strings.
		return "{\"MANV\":\"NV01\",\"TDV\":\"Lan\",\"TenChiTieu\":\"" + ten + "\",\"ChiTieu\":100,\"thucDat\":85,\"TiLe\":" + tile
				+ ",\"Trongso\":1,\"diem\":" + diem + "}";
	}

	@Test
	public void productCoverage() throws Exception {
		// Two products; the totals fields TONGSOLUONG and TONGDOANHSO are the same on both rows.
		reply("Dophu_GetDophu", table(dophu("1", "Sữa", "12", "30"), dophu("2", "Bánh", "5", "8")));
		BaoCaoDoPhuSanPhamActivity a = report(login(), 5, BaoCaoDoPhuSanPhamActivity.class);
		until(() -> html(a).contains("Bánh"));
		assertEquals(TODAY, server.last("Dophu_GetDophu").params.get("tungay"));
		// With no product chosen, the product filter goes out empty.
		assertEquals("", server.last("Dophu_GetDophu").params.get("sanpham_fk"));
		String h = html(a);
		assertTrue(h, h.contains("<tr><td>1</td><td style=\"text-align:left;\">Sữa</td>"));
		// Customer count 12, quantity 30 and the row's DOANHSO 3000000 with commas.
		assertTrue(h.contains("<td>12</td><td>30</td><td>3,000,000</td>"));
		// 4,000,000 is TONGDOANHSO taken from the data; adding the rows' DOANHSO would give
		// 6,000,000.
		assertTrue(h.contains("Tổng cộng</td><td>38</td><td>4,000,000</td>"));
	}

	static String dophu(String stt, String sku, String sokh, String sl) {
		return row("CUSTOMMER", "40", "SKU", sku, "DOANHSO", "3000000", "SOLUONG", sl, "SOKH", sokh, "TONGDOANHSO", "4000000",
				"TONGSOLUONG", "38", "STT", stt, "diem", "1");
	}

	@Test
	public void salesByProductGroup() throws Exception {
		reply("getDSNhomsp", text("[{\"manhom\":\"N1\",\"tennhom\":\"Sữa\"},{\"manhom\":\"N2\",\"tennhom\":\"Bánh\"}]"));
		reply("BaoCao_nhomsp", text("[{\"RESULT\":\"1\",\"MSG\":\"<tr><td>Bánh quy</td><td>100</td></tr><tr><td>Bánh mì</td><td>200</td></tr>\"}]"));
		BaoCaoDSTheoNhom a = report(login(), 6, BaoCaoDSTheoNhom.class);
		// One placeholder entry plus the two groups makes three.
		until(() -> ((Spinner) a.findViewById(R.id.spinnerTbh)).getCount() == 3);
		assertEquals("Chọn Nhóm sp", ((Spinner) a.findViewById(R.id.spinnerTbh)).getItemAtPosition(0));
		// Position 2 is the second group, so nhomid is N2.
		select(a, R.id.spinnerTbh, 2);
		tap(a, R.id.btnSearch);
		assertEquals("N2", sent("BaoCao_nhomsp").params.get("nhomid"));
		assertEquals(TODAY, server.last("BaoCao_nhomsp").params.get("denngay"));
		// MSG carries ready-made rows, which are put into the page as they stand.
		until(() -> html(a).contains("<tr><td>Bánh quy</td><td>100</td></tr><tr><td>Bánh mì</td>"));
	}

	@Test
	public void salesByProductListWithItsTotal() throws Exception {
		reply("BaoCao_chitietsp", text("[{\"ten\":\"Sữa\",\"SOLUONG\":\"3\",\"doanhso\":\"1500\",\"diem\":\"2\"},"
				+ "{\"ten\":\"Bánh\",\"SOLUONG\":\"1\",\"doanhso\":\"2500\",\"diem\":\"1\"}]"));
		Baocaochitietsanpham a = report(login(), 7, Baocaochitietsanpham.class);
		tap(a, R.id.btnSearch);
		// The search sends the rep id, 100.
		assertEquals("100", sent("BaoCao_chitietsp").params.get("ddkdid"));
		ListView lv = (ListView) a.findViewById(R.id.LvKqbc);
		// Two products plus a total row.
		until(() -> lv.getAdapter().getCount() == 3);
		View sua = lv.getAdapter().getView(0, null, lv);
		assertEquals("Sữa", ((TextView) sua.findViewById(R.id.tv_ma)).getText().toString());
		// The quantity sits between two line breaks in the name cell.
		assertEquals("\n3\n", ((TextView) sua.findViewById(R.id.tv_ten)).getText().toString());
		// Amounts are shown with two decimals: 1500 as 1,500.00.
		assertEquals("1,500.00", ((TextView) sua.findViewById(R.id.tv_doanhso)).getText().toString());
		View tong = lv.getAdapter().getView(2, null, lv);
		assertEquals("Tổng cộng", ((TextView) tong.findViewById(R.id.tv_ma)).getText().toString());
		// The reply has no total, so the last row adds the amounts: 1500 + 2500 = 4,000.00.
		assertEquals("4,000.00", ((TextView) tong.findViewById(R.id.tv_doanhso)).getText().toString());
	}

	@Test
	public void targetsAndAchievedReloadByMonthAndYear() throws Exception {
		// Lan has one sales-out group in nhomsalesout and Minh has none.
		reply("getKpiSR_Vifon", table(kpi("Lan", "60", "45", "SUA,x,20,5;"), kpi("Minh", "100", "100", "")));
		BaoCaoThucDatChiTieuSRActivity a = open(login(), BaoCaoThucDatChiTieuSRActivity.class);
		until(() -> html(a).contains("Minh"));
		// Calendar.MONTH counts from 0, so the default month sent is the current one plus one.
		assertEquals("" + (Calendar.getInstance().get(Calendar.MONTH) + 1), server.last("getKpiSR_Vifon").params.get("thang"));
		String h = html(a);
		// The group's name becomes a header column of its own.
		assertTrue(h, h.contains("<TH>CTSKUOUT SUA</TH>"));
		assertTrue(h.contains("<td>Lan</td> <td>1,000</td>"));
		// 45 against a target of 60 is 75 percent; the group's 20 and 5 give 25 the same way.
		assertTrue(h.contains("<td>60</td> <td>45</td> <td>75</td><TD>20</TD><TD>5</TD><TD>25</TD>"));

		select(a, R.id.spThang, 0);
		// Changing the month alone reloads the report, with no search button pressed.
		until(() -> "1".equals(server.last("getKpiSR_Vifon").params.get("thang")));
		select(a, R.id.spNam, 2);
		// Position 2 of the year spinner is last year, and the month chosen before is kept.
		until(() -> ("" + (YEAR - 1)).equals(server.last("getKpiSR_Vifon").params.get("nam")));
		assertEquals("1", server.last("getKpiSR_Vifon").params.get("thang"));
		// No rows: the table says so.
		reply("getKpiSR_Vifon", table());
		select(a, R.id.spThang, 1);
		until(() -> html(a).contains("KHÔNG CÓ DỮ LIỆU"));
	}

	static String kpi(String ddkd, String ct, String ds, String nhom) {
		// npp and ddkd both take the rep name; tongthuong 1000 is shown as 1,000.
		return row("npp", ddkd, "ddkd", ddkd, "chitieu", ct, "doanhso", ds, "tongthuong", "1000", "nhomsalesout", nhom, "nhom", "");
	}

	@Test
	public void salesByRouteLoadedFromTheOptionsMenuAndItsRefusal() throws Exception {
		MainActivity main = login();
		// No reply stored: the call fails, the error shows and nothing opens.
		shadowOf(main).clickMenuItem(7);
		until(() -> alert() != null && message().startsWith("Có lỗi khi tải doanh số theo tuyến"));
		// After the failure no screen has been started.
		assertNull(shadowOf(main).getNextStartedActivity());
		// Rows with type 1 are the routes 10 and 11, and rows with type 0 are customers, linked to
		// their route by tbhId.
		reply("DoanhSoTuyen_GetList", table(tuyen("10", "Tuyến Thứ 2", "1", "1500000", "2000000"),
				tuyen("11", "Tuyến Thứ 3", "1", "0", "500000"), tuyen("10", "Tạp hóa An", "0", "700000", "800000"),
				tuyen("10", "Cửa hàng Bình", "0", "800000", "1200000"), tuyen("11", "Cửa hàng Cúc", "0", "0", "500000")));
		shadowOf(main).clickMenuItem(7);
		DoanhSoTuyenActivity a = next(main, DoanhSoTuyenActivity.class);
		assertEquals("100", server.last("DoanhSoTuyen_GetList").params.get("ddkdId"));
		Spinner sp = (Spinner) a.findViewById(R.id.dstbh);
		// A first entry plus the two routes, with route 11 at position 2.
		assertEquals(3, sp.getCount());
		assertEquals("Tuyến Thứ 3", sp.getItemAtPosition(2));
		TableLayout t = (TableLayout) a.findViewById(R.id.dstbhcontent);
		// Before a route is chosen, the table lists the two routes with last month's and this
		// month's sales.
		assertEquals(2, t.getChildCount());
		// This screen groups thousands with dots, unlike the comma-grouped report pages.
		assertEquals("1.500.000", cell(t, 0, 1));
		assertEquals("0", cell(t, 1, 1));
		// Position 1 is route 10: the header switches to customer name and the table shows its two
		// customers.
		select(a, R.id.dstbh, 1);
		assertEquals("Tên khách hàng", ((TextView) a.findViewById(R.id.dstColumTen)).getText().toString());
		assertEquals(2, t.getChildCount());
		assertEquals("Cửa hàng Bình", cell(t, 1, 0));
		// Column 2 is this month's sales, Bình's 1200000.
		assertEquals("1.200.000", cell(t, 1, 2));
	}

	static String cell(TableLayout t, int r, int c) {
		return ((TextView) ((TableRow) t.getChildAt(r)).getChildAt(c)).getText().toString();
	}

	static String tuyen(String id, String ten, String type, String truoc, String nay) {
		// Last month's and this month's sales go in dstbThangTruoc and dstbThangNay.
		return row("tbhId", id, "ten", ten, "type", type, "dstbThangTruoc", truoc, "dstbThangNay", nay);
	}

	@Test
	public void productGroupSalesAndItsRefusal() throws Exception {
		reply("NhomHang_getList", table(row("pk_seq", "7", "ten", "Sữa"), row("pk_seq", "8", "ten", "Bánh")));
		reply("BaoCao_NhomDoanhSoNSP", table(nsp("Bánh quy", "2", "200000"), nsp("Bánh mì", "3", "300000")));
		MainActivity main = login();
		BaoCaoDoanhSoNSPActivity a = open(main, BaoCaoDoanhSoNSPActivity.class);
		until(() -> html(a).contains("Bánh mì"));
		String h = html(a);
		// Each line shows its number, name, quantity and right-aligned amount.
		assertTrue(h, h.contains("<td >2</td> <td >Bánh mì</td> <td >3</td> <td align=\"right\" >300,000</td>"));
		// The total comes from tongtien, 500000.
		assertTrue(h.contains(">500,000</td>"));
		select(a, R.id.spinnerNSP, 1);
		tap(a, R.id.btnSearch);
		// Position 1 is the second group, id 8.
		until(() -> "8".equals(server.last("BaoCao_NhomDoanhSoNSP").params.get("nspId")));

		// Without the groups no group can be chosen: the search is refused.
		new java.io.File(data, "NhomHang_getList.xml").delete();
		BaoCaoDoanhSoNSPActivity b = open(main, BaoCaoDoanhSoNSPActivity.class);
		until(() -> "Không lấy được thông tin NSP".equals(message()));
		// Requests are counted so the refused search can be shown to send nothing.
		int sent = server.requests().size();
		tap(b, R.id.btnSearch);
		assertEquals("Vui lòng chọn NSP", message());
		assertEquals(sent, server.requests().size());
	}

	static String nsp(String sp, String sl, String ds) {
		return row("tongluong", "5", "tongtien", "500000", "tensp", sp, "doanhso_sp", ds, "soluong_sp", sl);
	}

	@Test
	public void quarterShareByGroup() throws Exception {
		// An has two group rows and Bình has one.
		reply("BaoCao_DoanhSoTyTrongTrongQuy", table(tytrong("Tạp hóa An", "Sữa", "600000", "60"), tytrong("Tạp hóa An", "Bánh", "400000", "40"),
				tytrong("Cửa hàng Bình", "Sữa", "500000", "100")));
		BaoCaoDoanhSoTyTrongTrongQuyActivity a = open(login(), BaoCaoDoanhSoTyTrongTrongQuyActivity.class);
		until(() -> html(a).contains("Cửa hàng Bình"));
		assertEquals("" + YEAR, server.last("BaoCao_DoanhSoTyTrongTrongQuy").params.get("nam"));
		String h = html(a);
		// An's name is printed once above its two group rows.
		assertEquals(1, count(h, "Tạp hóa An"));
		// phantram 40 is shown as 40.00%.
		assertTrue(h, h.contains("Bánh</td><td>400,000</td><td>40.00%</td>"));
		assertTrue(h.contains("Tổng cộng</td><td>1,500,000</td>"));
		select(a, R.id.spinnerThang1, 0);
		tap(a, R.id.btnSearch);
		// Position 0 of that spinner is sent as quarter 1.
		until(() -> "1".equals(server.last("BaoCao_DoanhSoTyTrongTrongQuy").params.get("quy")));
	}

	static String tytrong(String kh, String nhom, String ds, String pt) {
		return row("tenkh", kh, "doanhso", ds, "tennhom", nhom, "phantram", pt, "tcKH", "1000000", "tongcong", "1500000",
				"thuve", "0", "tvKH", "0");
	}

	@Test
	public void customerDebt() throws Exception {
		reply("KhachHangList_XemBCCongNo", table(row("KHID", "501", "KHTEN", "Tạp hóa An", "SODIENTHOAI", "0909"),
				row("KHID", "502", "KHTEN", "Cửa hàng Bình", "SODIENTHOAI", "")));
		reply("BaoCao_CongNoKhachHang", table(congno("Tạp hóa An", "300000"), congno("Cửa hàng Bình", "200000")));
		BaoCaoCongNoKhachHangActivity a = open(login(), BaoCaoCongNoKhachHangActivity.class);
		until(() -> html(a).contains("Cửa hàng Bình"));
		Spinner sp = (Spinner) a.findViewById(R.id.spinnerKH);
		// One placeholder entry plus the two customers.
		assertEquals(3, sp.getCount());
		assertEquals("Chọn khách hàng", sp.getItemAtPosition(0));
		String h = html(a);
		// An's row shows sales, collected amount, monthly discount and debt in that order.
		assertTrue(h, h.contains("Tạp hóa An</td><td>1,000,000</td><td>700,000</td><td>0</td><td>300,000</td>"));
		// The totals row shows the tong fields of the data.
		assertTrue(h.contains("Tổng cộng</td><td>2,000,000</td><td>1,500,000</td><td>0</td><td>500,000</td>"));
		select(a, R.id.spinnerKH, 2);
		tap(a, R.id.btnSearch);
		// Position 2 is the second customer, 502.
		until(() -> "502".equals(server.last("BaoCao_CongNoKhachHang").params.get("khId")));
		assertEquals(TODAY, server.last("BaoCao_CongNoKhachHang").params.get("tungay"));
	}

	static String congno(String kh, String no) {
		// Sales, collected amounts and all totals are fixed; only the customer and the debt vary.
		return row("tenkh", kh, "doanhso", "1000000", "tongdoanhso", "2000000", "thutien", "700000", "tongthutien", "1500000",
				"congno", no, "tongcongno", "500000", "ckthang", "0", "tongckthang", "0");
	}
}
