/*
 * Checks the purchase history screen opened from the customer data dialog. The first search covers
 * today only and renders the rows as HTML in a WebView. A second search from the first day of the
 * previous month up to today, with an empty reply, shows a no-history message.
 */
package geso.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import geso.AppTest;
import geso.activity.LichSuMuaHangActivity;
import geso.activity.MainActivity;
import geso.best.pdaichnhannew.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class LichSuMuaHangTest extends AppTest {
	@Test
	public void showsThePurchaseHistoryOfTheCustomer() throws Exception {
		reply("LichSuBanHang", text("[{\"spTen\":\"Bia <Hà Nội>\",\"doanhsoThangtruoc\":\"900000\",\"doanhsoTrongthang\":\"1250000\",\"type\":\"0\"},"
				+ "{\"spTen\":\"Nước suối\",\"doanhsoThangtruoc\":\"5000\",\"doanhsoTrongthang\":\"0\",\"type\":\"0\"},"
				+ "{\"spTen\":\"Tổng\",\"doanhsoThangtruoc\":\"905000\",\"doanhsoTrongthang\":\"1250000\",\"type\":\"1\"}]"));
		MainActivity main = loginAndPick(1, 1);
		main.findViewById(R.id.imgXemDuLieu).performClick();
		// Entry 2 of the data dialog opens LichSuMuaHangActivity.
		choose(2);
		LichSuMuaHangActivity a = next(main, LichSuMuaHangActivity.class);
		// The first request uses today as both the from-date and the to-date.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
		assertEquals("501", sent("LichSuBanHang").params.get("khId"));
		assertEquals(today, server.last("LichSuBanHang").params.get("tungay"));
		assertEquals(today, server.last("LichSuBanHang").params.get("denngay"));
		String html = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		// The product name is HTML-escaped, and 1250000 is shown with dot grouping as "1.250.000".
		// A row with sales this month gets class "black".
		assertTrue(html, html.contains("<tr class=\"black\"> <td>Bia &lt;Hà Nội&gt;</td> <td>1.250.000</td></tr>"));
		// A row whose monthly figure is 0 gets class "red", and the type "1" total row gets class
		// "blue".
		assertTrue(html, html.contains("<tr class=\"red\"> <td>Nước suối</td> <td>0</td></tr>"));
		assertTrue(html.contains("<tr class=\"blue\"> <td>Tổng</td>"));
		// No "____" is left anywhere in the rendered page.
		assertTrue(!html.contains("____"));

		// The first day of the month before, up to today; a customer with no history is told so.
		reply("LichSuBanHang", text("[]"));
		// btnTruoc moves the from-date. Nothing is sent until btnSearch is tapped.
		a.findViewById(R.id.btnTruoc).performClick();
		settle();
		// The request count is taken before the search, so the wait below only ends when the new
		// request has arrived.
		int before = server.requests().size();
		a.findViewById(R.id.btnSearch).performClick();
		until(() -> server.requests().size() > before);
		settle();
		Calendar c = Calendar.getInstance();
		// Setting day 1 before stepping back one month always gives the first day of the previous
		// month.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, -1);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()), server.last("LichSuBanHang").params.get("tungay"));
		assertEquals(today, server.last("LichSuBanHang").params.get("denngay"));
		assertEquals("Khách hàng bạn chọn không có lịch sử mua hàng nào.", message());
	}
}
