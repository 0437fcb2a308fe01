/*
 * Base class for Robolectric tests that run the app against a local SoapServer. Before each test,
 * the server is given a fresh temporary folder, and it answers each method from a file named after
 * that method in the folder. A default set of replies covering sign-in and the main screen is
 * written first, and a test replaces one by calling reply again or deletes the file to get a
 * fault. The helpers turn the main looper until a condition holds, read the latest dialog, and
 * drive sign-in and customer selection.
 */
package geso;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import geso.activity.LoginActivity;
import geso.activity.MainActivity;
import geso.best.pdaichnhannew.R;

import java.io.File;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.SoapServer;

/**
 * Runs the app from LoginActivity against the server stand-in on the port R.string.server_url
 * names, with replies each test writes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected SoapServer server;
	protected File data;

	@Before
	public void startServer() throws Exception {
		// A new folder per test keeps one test's replies from reaching the next.
		data = tmp.newFolder("data");
		server = new SoapServer(data);
		startOnAppPort(server);
		// These defaults give a successful sign-in with ddkdId 100, two distributors, and two
		// routes of which the second is current. They also give two customers, no unread notices,
		// no birthdays and an empty display check.
		reply("DangNhap", text("[{\"RESULT\":\"1\",\"MSG\":\"OK\",\"ddkdId\":\"100\"}]"));
		reply("getNhaPhanPhoiList", table(row("PK_SEQ", "1", "TEN", "NPP Một", "DIACHI", "HN", "DIENTHOAI", "1", "LAT", "0", "LONG", "0"),
				row("PK_SEQ", "2", "TEN", "NPP Hai", "DIACHI", "HCM", "DIENTHOAI", "2", "LAT", "0", "LONG", "0")));
		reply("getTuyenBanHangList", text("[{\"tbhId\":\"10\",\"tbhTen\":\"Tuyến Thứ 2\",\"tbhCurrent\":\"0\",\"ngayId\":\"2\"},"
				+ "{\"tbhId\":\"11\",\"tbhTen\":\"Tuyến Thứ 3\",\"tbhCurrent\":\"1\",\"ngayId\":\"3\"}]"));
		reply("getKhachHangList", text("[" + customer("501", "Tạp hóa An", "10.1", "106.1", "0") + ","
				+ customer("502", "Cửa hàng Bình", "0", "0", "0") + "]"));
		reply("HasCauHoiDauNgay", text("[{\"RESULT\":\"1\",\"lan\":\"1\"}]"));
		reply("ThongBao_GetThongBaoChuaDoc", "0");
		reply("getKhachHangListSN", table());
		reply("checkChupHinhTBKH", "");
	}

	/** Binds the port R.string.server_url names, waiting while another test run holds it. */
	protected static void startOnAppPort(SoapServer s) throws Exception {
		// The port comes from the app's own configured URL, so the app's real requests reach this
		// server.
		int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
		// This retries for up to 600000 ms (10 minutes) at 100 ms intervals. Only BindException is
		// retried, and once the deadline has passed it is rethrown.
		long end = System.currentTimeMillis() + 600000;
		while (true) {
			try {
				s.start(port);
				return;
			} catch (BindException e) {
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Stores the reply the stand-in gives for a method (the inner XML of its result). */
	protected void reply(String method, String innerXml) throws Exception {
		// Writing the file replaces any earlier reply for that method, and the text is stored as
		// UTF-8.
		Files.write(new File(data, method + ".xml").toPath(), innerXml.getBytes(StandardCharsets.UTF_8));
	}

	protected static String text(String s) {
		// "&" is replaced first so the entities added afterwards are not escaped again. For
		// example, "a<b&c" becomes "a&lt;b&amp;c".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A .NET DataSet holding the rows. */
	protected static String table(String... rows) {
		// With no rows this gives a DataSet with an empty NewDataSet.
		return "<xs:schema id=\"NewDataSet\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"/>"
				+ "<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"><NewDataSet xmlns=\"\">"
				+ String.join("", rows) + "</NewDataSet></diffgr:diffgram>";
	}

	/** One DataSet row from column, value pairs. */
	protected static String row(String... kv) {
		StringBuilder b = new StringBuilder("<Table>");
		// The arguments alternate column name and value, and only the values are escaped. For
		// example, row("A", "1") gives <Table><A>1</A></Table>, and an odd number of arguments
		// throws on the last name.
		for (int i = 0; i < kv.length; i += 2)
			b.append('<').append(kv[i]).append('>').append(text(kv[i + 1])).append("</").append(kv[i]).append('>');
		return b.append("</Table>").toString();
	}

	protected static String customer(String id, String ten, String lat, String lon, String davt) {
		// Every field except the id, name, position and DAVT is fixed. DungTuyen is a JSON number,
		// unlike the other fields.
		return "{\"KHID\":\"" + id + "\",\"KHTEN\":\"" + ten + "\",\"DIACHI\":\"1 Lê Lợi\",\"SODIENTHOAI\":\"0909\","
				+ "\"DACHUPANH\":\"0\",\"LAT\":\"" + lat + "\",\"LON\":\"" + lon + "\",\"XUATKHAU\":\"0\",\"TANSO\":\"F4\","
				+ "\"TINHCHIETKHAU\":\"1\",\"loaiNPP\":\"0\",\"THANHTOAN\":\"0\",\"DAVT\":\"" + davt + "\","
				+ "\"KHONGKYHOPDONG\":\"0\",\"DungTuyen\":1}";
	}

	/** Runs the main looper until the condition holds, while the app's threads work. */
	protected static void until(BooleanSupplier condition) {
		// The deadline is 15000 ms. The looper is idled before each check, so a condition already
		// met after queued work passes without sleeping.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the server to have received the method, then for the screen to settle. */
	protected SoapServer.Request sent(String method) {
		// The condition only checks that the request has arrived, and settle then lets the app's
		// handling of the reply run before the request is returned.
		until(() -> server.last(method) != null);
		settle();
		return server.last(method);
	}

	/** Idles the main looper a few times so replies in flight reach the screen. */
	protected static void settle() {
		// Ten rounds of 30 ms give background threads about 300 ms to post their results.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup brings the activity through creation up to visible, so its views are laid out and
		// usable.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The activity that the given one started last, brought up. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> c) {
		// The one-element array lets the lambda store the intent it found.
		Intent[] i = new Intent[1];
		// Intents with no component (the permission request) are passed over.
		until(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null && i[0].getComponent() != null);
		// When the class is wrong, the assertion message is the class name that was actually
		// started.
		assertTrue(i[0].getComponent().getClassName(), i[0].getComponent().getClassName().equals(c.getName()));
		return start(c, i[0]);
	}

	protected static AlertDialog alert() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The message of the latest plain message box. */
	protected static String message() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog must be an AlertDialog, because any other kind fails the cast. With no
		// dialog the result is null.
		return d == null ? null : String.valueOf(shadowOf((AlertDialog) d).getMessage());
	}

	/** Taps item i of the latest list dialog. */
	protected static void choose(int i) {
		ListView lv = alert().getListView();
		shadowOf(lv).performItemClick(i);
		settle();
	}

	protected MainActivity login() {
		// The user name and password match nothing in particular, because the default DangNhap
		// reply succeeds for any input.
		LoginActivity login = start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.txtUser)).setText("tdv01");
		((EditText) login.findViewById(R.id.txtPass)).setText("123");
		login.findViewById(R.id.btnLogin).performClick();
		MainActivity main = next(login, MainActivity.class);
		settle();
		return main;
	}

	/** Logs in, picks the route at position r and the customer at position k of its list (0 is the prompt). */
	protected MainActivity loginAndPick(int r, int k) {
		MainActivity main = login();
		until(() -> ((Spinner) main.findViewById(R.id.spinnerTbh)).getAdapter() != null);
		Spinner sp = (Spinner) main.findViewById(R.id.spinnerTbh);
		sp.setSelection(r);
		// This waits until the customer list belongs to the chosen route and is long enough to
		// hold position k.
		until(() -> MainActivity.khList.size() > k && MainActivity.tbhId.equals(MainActivity.tbhList.get(r).getId()));
		settle();
		// The name is typed with a leading space, and pick trims it only when matching the first
		// suggestion.
		pick((AutoCompleteTextView) main.findViewById(R.id.autoKH), " " + MainActivity.khList.get(k).getTenKh());
		return main;
	}

	/** Types the text into the field, waits for the suggestions to match it, and taps the first. */
	protected static void pick(AutoCompleteTextView auto, String text) {
		auto.setText(text);
		until(() -> auto.getAdapter().getCount() > 0 && auto.getAdapter().getItem(0).toString().contains(text.trim()));
		// The suggestion popup is never shown, so a throwaway ListView over the same adapter
		// stands in as the parent, and the listener is called directly for position 0.
		ListView shown = new ListView(auto.getContext());
		shown.setAdapter(auto.getAdapter());
		auto.getOnItemClickListener().onItemClick(shown, null, 0, 0);
		settle();
	}
}
