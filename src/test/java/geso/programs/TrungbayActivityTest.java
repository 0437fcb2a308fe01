/*
 * Drives the display-registration screen end to end against the stub SOAP server. Canned replies
 * are stored first, then login, a customer pick and a GPS fix lead to the screen, whose buttons
 * are pressed and whose outgoing requests are checked. openDisplays supplies one unregistered
 * programme (id 7) and one registered programme (id 8), so the register test uses the first
 * spinner and the photo test the second. takePhoto answers the capture intent itself after writing
 * a small JPEG where the screen expects it, which needs the FileProvider cache cleared before each
 * test.
 */
package geso.programs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import geso.AppTest;
import geso.activity.LoginActivity;
import geso.activity.MainActivity;
import geso.activity.TrungbayActivity;
import geso.best.pdaichnhannew.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import javax.imageio.ImageIO;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import stubserver.SoapServer;

public class TrungbayActivityTest extends AppTest {
	@After
	public void noFix() {
		// The fix lives in a static field, so leaving it set would give every later test a
		// location.
		LoginActivity.gpsLocation = null;
	}

	/** Picks customer 501, stands at its place and opens the display screen for the first distributor. */
	private TrungbayActivity openDisplays() throws Exception {
		reply("Trungbay_CheckDaDangKy", "1");
		reply("Trungbay_GetCttbChuaDangkyList", table(row("PK_SEQ", "7", "SCHEME", "Kệ trưng bày 2024")));
		reply("Trungbay_GetCttbDaDangkyList", table(row("PK_SEQ", "8", "SCHEME", "Tủ mát Q1")));
		MainActivity main = loginAndPick(1, 1);
		Location l = new Location("gps");
		l.setLatitude(10.1);
		l.setLongitude(106.1);
		// Set before the tile is tapped, so the coordinate check sent next has a location to
		// carry.
		LoginActivity.gpsLocation = l;
		main.findViewById(R.id.imgDangKyTBKM).performClick();
		sent("KhachHang_CheckToaDoChupHinh");
		choose(1);
		TrungbayActivity tb = next(main, TrungbayActivity.class);
		// Waits for the registered-display spinner to finish loading; in it, position 1 is display
		// 8.
		until(() -> ((Spinner) tb.findViewById(R.id.spinnerCtTbChupdanh)).getCount() == 2);
		return tb;
	}

	/**
	 * FileProvider keeps its roots in a static cache, which would still hold the previous test's
	 * folders.
	 */
	@Before
	public void freshFileProvider() throws Exception {
		forgetFileProviderRoots();
	}

	static void forgetFileProviderRoots() throws Exception {
		// sCache is a private static field reached by reflection; clearing it makes the provider
		// rebuild its roots from this test's folders.
		Field f = FileProvider.class.getDeclaredField("sCache");
		f.setAccessible(true);
		((Map<?, ?>) f.get(null)).clear();
	}

	/** Plays the camera: writes a JPEG to the file behind the FileProvider address it is given, and answers. */
	static void takePhoto(Activity a, int view) throws Exception {
		a.findViewById(view).performClick();
		ShadowActivity.IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
		// The screen must ask for a capture with an output address, and the file written below is
		// named from that address.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content://geso.best.pdaichnhannew.provider/external_files/myImage.jpg", out.toString());
		// The last path segment, myImage.jpg, names a real 64 by 48 JPEG in the app's external
		// files folder, so the screen finds a picture when it reads the result.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg",
				new File(a.getExternalFilesDir(null), out.getLastPathSegment()));
		// RESULT_OK with null data, so the picture can only come from the file the screen named.
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
		settle();
	}

	@Test
	public void registersADisplayWithItsPhotoAndSizes() throws Exception {
		reply("KhachHang_CheckToaDoChupHinh", "true!");
		reply("Trungbay_DangkyTb", table(row("RESULT", "1", "MSG", "Đăng ký trưng bày thành công")));
		TrungbayActivity tb = openDisplays();
		// The list requests carry the picked customer and distributor.
		assertEquals("501", server.last("Trungbay_GetCttbChuaDangkyList").params.get("khId"));
		assertEquals("1", server.last("Trungbay_GetCttbChuaDangkyList").params.get("nppId"));

		tb.findViewById(R.id.btnDangkyTb).performClick();
		// Checks run in order: programme chosen, then photo taken, then the server's location
		// check.
		assertEquals("Vui lòng chọn chương trình trưng bày đăng ký", message());
		((Spinner) tb.findViewById(R.id.spinnerCtTb)).setSelection(1);
		settle();
		tb.findViewById(R.id.btnDangkyTb).performClick();
		assertEquals("Bạn phải chụp một hình ảnh trước khi lưu", message());

		takePhoto(tb, R.id.imgHinhChupDk);
		((EditText) tb.findViewById(R.id.txtSoxuat)).setText("3");
		((EditText) tb.findViewById(R.id.txtDai)).setText("120");
		((EditText) tb.findViewById(R.id.txtRong)).setText("40");
		((EditText) tb.findViewById(R.id.txtCao)).setText("180");
		// Too far from the customer: the check's text is shown and nothing is saved.
		reply("KhachHang_CheckToaDoChupHinh", "Bạn đang ở quá xa khách hàng (350 m)");
		tb.findViewById(R.id.btnDangkyTb).performClick();
		until(() -> "Bạn đang ở quá xa khách hàng (350 m)".equals(message()));
		// The far-away answer stops the save: no registration request has reached the server.
		assertNull(server.last("Trungbay_DangkyTb"));
		reply("KhachHang_CheckToaDoChupHinh", "Vị trí hợp lệ true!");
		// Both accepted answers carry true!, and the save goes ahead only on such a reply.
		tb.findViewById(R.id.btnDangkyTb).performClick();
		SoapServer.Request r = sent("Trungbay_DangkyTb");
		assertEquals("7", r.params.get("cttbId"));
		assertEquals("3", r.params.get("soxuat"));
		assertEquals("120", r.params.get("dai"));
		assertEquals("40", r.params.get("rong"));
		assertEquals("180", r.params.get("cao"));
		// Only the first photo slot was filled, so its flag is 1 and the second is 0.
		assertEquals("1", r.params.get("chupAnh1"));
		assertEquals("0", r.params.get("chupAnh2"));
		// More than 100 characters shows that the encoded JPEG was sent, not an empty field.
		assertTrue(r.params.get("hinhAnhBytes1").length() > 100);
		// A successful save closes the screen.
		until(tb::isFinishing);
	}

	@Test
	public void photographsARegisteredDisplay() throws Exception {
		reply("KhachHang_CheckToaDoChupHinh", "true!");
		reply("KhachHang_ChupAnh", table(row("RESULT", "1", "MSG", "Lưu ảnh thành công")));
		TrungbayActivity tb = openDisplays();
		((Spinner) tb.findViewById(R.id.spinnerCtTbChupdanh)).setSelection(1);
		settle();
		tb.findViewById(R.id.btnChupanhTb).performClick();
		assertEquals("Bạn phải chụp một hình ảnh trước khi lưu", message());
		takePhoto(tb, R.id.imgHinhChupTb);
		tb.findViewById(R.id.btnChupanhTb).performClick();
		SoapServer.Request r = sent("KhachHang_ChupAnh");
		// Position 1 of the photo spinner is the registered display, id 8, and the request also
		// carries the customer.
		assertEquals("8", r.params.get("cttbId"));
		assertEquals("501", r.params.get("khId"));
		assertEquals("1", r.params.get("chupAnh1"));
		until(tb::isFinishing);
	}
}
