/*
 * Base for the order tests. orderReplies registers the stub replies the order screen reads on
 * opening. JUnit runs it after AppTest's own @Before and before the test body, so a test can still
 * replace any of them. newOrder walks from login through the distributor choice to a loaded
 * NhapDonHangActivity. The remaining helpers tick products in the picker, read or type table
 * cells, and read the message boxes showing.
 */
package geso.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import geso.AppTest;
import geso.activity.MainActivity;
import geso.activity.NhapDonHangActivity;
import geso.best.pdaichnhannew.R;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the order tests: the replies of the order screen and the taps that reach it. */
public abstract class OrderTest extends AppTest {
	/**
	 * Four products with code, name, unit, price, stock, VAT, group and soluong1, the units per
	 * case that the cases column multiplies by. SP01 and SP03 are in group N1 and SP02 in N2.
	 * SP04's group N3 is not in the group list below.
	 */
	protected static final String PRODUCTS = "["
			+ "{\"pk_seq\":\"1\",\"ma\":\"SP01\",\"ten\":\"Sữa tươi\",\"donvi\":\"Hộp\",\"dongia\":\"10000\",\"hienhuu\":\"100\","
			+ "\"vat\":\"10\",\"nhomsp\":\"N1\",\"soluong1\":\"24\",\"soluong2\":\"1\"},"
			+ "{\"pk_seq\":\"2\",\"ma\":\"SP02\",\"ten\":\"Bánh quy\",\"donvi\":\"Gói\",\"dongia\":\"25000\",\"hienhuu\":\"50\","
			+ "\"vat\":\"10\",\"nhomsp\":\"N2\",\"soluong1\":\"12\",\"soluong2\":\"1\"},"
			+ "{\"pk_seq\":\"3\",\"ma\":\"SP03\",\"ten\":\"Nước suối\",\"donvi\":\"Chai\",\"dongia\":\"5000\",\"hienhuu\":\"80\","
			+ "\"vat\":\"10\",\"nhomsp\":\"N1\",\"soluong1\":\"24\",\"soluong2\":\"1\"},"
			+ "{\"pk_seq\":\"4\",\"ma\":\"SP04\",\"ten\":\"Rượu vang\",\"donvi\":\"Chai\",\"dongia\":\"200000\",\"hienhuu\":\"9\","
			+ "\"vat\":\"5\",\"nhomsp\":\"N3\",\"soluong1\":\"6\",\"soluong2\":\"1\"}]";

	/** The replies the order screen reads on opening (after AppTest's, before the test's own). */
	@Before
	public void orderReplies() throws Exception {
		reply("Cauhoi_KiemtraDathuchien", table(row("num", "1")));
		reply("getNgayDonHang", "2026-12-14");
		reply("getSanphamListDS", text(PRODUCTS));
		reply("NhomHang_getList", table(row("pk_seq", "N1", "ten", "Sữa"), row("pk_seq", "N2", "ten", "Bánh")));
		reply("getKhuyenMaiDiem", text("[]"));
		// "0" lets orders be entered; salesLimitEmptyOrderAndFailedSave replaces it with "1".
		reply("checkDoanhSoKhachHang", "0");
		reply("kiemtravuotdoanhso", text("[{\"RESULT\":\"0\"}]"));
	}

	/** The latest message or choice box that is showing, or null. */
	protected static AlertDialog shown() {
		Dialog d = ShadowDialog.getLatestDialog();
		// ProgressDialog is itself an AlertDialog, so it is excluded. A box that has been
		// dismissed also gives null.
		return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
	}

	/** Log in, pick the customer, tap "Bán hàng" and the first distributor (NPP Một). */
	protected NhapDonHangActivity newOrder() throws Exception {
		MainActivity main = loginAndPick(0, 1);
		main.findViewById(R.id.imgBanHang).performClick();
		// Selling shows either the distributor list at once or a prompt whose positive button
		// reads "Bán không viếng thăm", so the wait accepts both.
		until(() -> shown() != null && (shown().getListView() != null
				|| "Bán không viếng thăm".equals(String.valueOf(shown().getButton(DialogInterface.BUTTON_POSITIVE).getText()))));
		if (shown().getListView() == null) {
			// No position fix here: sell without a visit.
			shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// After the prompt the distributor list must still appear before choose can tap it.
			until(() -> shown() != null && shown().getListView() != null);
		}
		choose(1); // 0 is the prompt
		// next takes the activity that main started, which must be NhapDonHangActivity.
		NhapDonHangActivity order = next(main, NhapDonHangActivity.class);
		// The products, then the points programmes (the replies come back in that order).
		until(() -> ((Spinner) order.findViewById(R.id.spinnerTLD)).getAdapter() != null);
		settle();
		return order;
	}

	/** Opens the product picker (all products) and ticks the products at the given positions. */
	protected static void pick(NhapDonHangActivity order, int... positions) {
		// btnKtTonKho opens the picker over every product.
		pickWith(R.id.btnKtTonKho, order, positions);
	}

	/** The same through the picker button given (btnNSP: the chosen group only). */
	protected static void pickWith(int button, NhapDonHangActivity order, int... positions) {
		order.findViewById(button).performClick();
		settle();
		ListView list = (ListView) order.findViewById(R.id.listView1);
		for (int p : positions) {
			// Each row view is built fresh from the adapter, so positions beyond the visible part
			// of the list can still be ticked.
			View item = list.getAdapter().getView(p, null, list);
			((CheckBox) item.findViewById(R.id.checkBox1)).performClick();
		}
		// findSelected adds the ticked products to tbSpContent, one row per product.
		order.findViewById(R.id.findSelected).performClick();
		settle();
	}

	protected static TableRow row(NhapDonHangActivity order, int i) {
		// Row i is the i-th child of tbSpContent, counting from 0 in the order the products were
		// added.
		return (TableRow) ((TableLayout) order.findViewById(R.id.tbSpContent)).getChildAt(i);
	}

	protected static int rows(NhapDonHangActivity order) {
		return ((TableLayout) order.findViewById(R.id.tbSpContent)).getChildCount();
	}

	/** Cell c of table row i: 0 name, 2 price, 3 cases, 4 units, 5 amount, 6 points. */
	protected static String cell(NhapDonHangActivity order, int i, int c) {
		// EditText extends TextView, so the same cast reads both the typed and the shown cells.
		return ((TextView) row(order, i).getChildAt(c)).getText().toString();
	}

	protected static void type(NhapDonHangActivity order, int i, int c, String s) {
		((EditText) row(order, i).getChildAt(c)).setText(s);
		// settle lets the screen's reaction to the new text, such as recomputing the amounts and
		// totals, finish before the test reads them.
		settle();
	}

	protected static String text(NhapDonHangActivity order, int id) {
		return ((TextView) order.findViewById(id)).getText().toString();
	}

	protected static void assertShows(String expected, String actual) {
		// contains rather than equals, since the shown text may wrap the expected one, as the
		// report in the WebView does.
		assertTrue("'" + actual + "' should show '" + expected + "'", actual.contains(expected));
	}

	/** The messages of every message box still showing. */
	protected static java.util.List<String> shownMessages() {
		java.util.List<String> l = new java.util.ArrayList<>();
		// Unlike shown, this looks at every dialog still showing, so a message under a later box
		// is still found.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing())
				l.add(String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) d).getMessage()));
		return l;
	}

	protected static void assertMessage(String expected) {
		// Waits until a box is showing, then compares AppTest's message with the expected text.
		until(() -> shown() != null);
		assertEquals(expected, message());
	}
}
