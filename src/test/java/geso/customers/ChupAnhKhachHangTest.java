/*
 * Tests the customer photo screen from opening to upload. Each test starts with a GPS position
 * already in LoginActivity.gpsLocation, and FileProvider's cached roots are cleared so the new
 * test folders are resolved. shoot answers the camera request by writing a JPEG where the activity
 * expects it and returning RESULT_OK. Saving first checks the position with the server, then
 * uploads flags, scheme and encoded image data for each slot. Static values that the screen writes
 * into MainActivity are reset at the end.
 */
package geso.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Spinner;

import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import geso.AppTest;
import geso.activity.ChupAnhKhachHangActivity;
import geso.activity.LoginActivity;
import geso.activity.MainActivity;
import geso.best.pdaichnhannew.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ChupAnhKhachHangTest extends AppTest {
	@Before
	public void deviceFix() throws Exception {
		// FileProvider keeps the roots it resolved in a static cache; each test has new folders.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		// The position is put straight into the static field, so the screen has coordinates
		// without a simulated fix. The upload sends its latitude as "10.1".
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(10.1);
		l.setLongitude(106.1);
		LoginActivity.gpsLocation = l;
	}

	@After
	public void noFix() {
		// Cleared after each test so later tests do not start with this position.
		LoginActivity.gpsLocation = null;
	}

	@Test
	public void takesAStorePhotoAndSendsIt() throws Exception {
		// The position check replies "true!", the text these tests use for a passed check.
		reply("KhachHang_CheckToaDoChupHinh", "true!");
		reply("ChupAnh_CttbList", table(row("PK_SEQ", "31", "SCHEME", "TB Tết"), row("PK_SEQ", "32", "SCHEME", "TB Hè")));
		reply("JSON_KhachHang_ChupAnh", text("[{\"RESULT\":\"0\",\"MSG\":\"Khách hàng chưa viếng thăm\"}]"));
		MainActivity main = loginAndPick(1, 1);
		main.findViewById(R.id.imgChupAnhKH).performClick();
		ChupAnhKhachHangActivity a = next(main, ChupAnhKhachHangActivity.class);
		assertEquals("501", sent("ChupAnh_CttbList").params.get("khId"));
		// The two schemes fill spinner spCt, and the first, id 31, is selected.
		assertEquals("TB Tết", ((Spinner) a.findViewById(R.id.spCt)).getSelectedItem());

		a.findViewById(R.id.btnLuu).performClick();
		// Saving with no photo taken is refused before any request is sent.
		assertEquals("Bạn phải chụp ít nhất một hình ảnh trước khi lưu!", message());

		shoot(a, R.id.rowChupHinh1);
		a.findViewById(R.id.btnLuu).performClick();
		// Slot 1 has a photo, so its flag is "1". The other slots send "0".
		assertEquals("1", sent("JSON_KhachHang_ChupAnh").params.get("chupAnh1"));
		assertEquals("0", server.last("JSON_KhachHang_ChupAnh").params.get("chupAnh3"));
		assertEquals("31", server.last("JSON_KhachHang_ChupAnh").params.get("cttbId"));
		// The image is sent as encoded text, so a real JPEG gives far more than 100 characters.
		assertTrue(server.last("JSON_KhachHang_ChupAnh").params.get("hinhAnhBytes1").length() > 100);
		// When RESULT is "0", the server's MSG is shown with "!" added.
		assertEquals("Khách hàng chưa viếng thăm!", message());

		reply("JSON_KhachHang_ChupAnh", text("[{\"RESULT\":\"1\",\"MSG\":\"Lưu hình thành công\"}]"));
		a.findViewById(R.id.btnLuu).performClick();
		// When RESULT is "1", the screen finishes and passes MSG on through the static
		// MainActivity.message, and the customer is marked as photographed.
		until(a::isFinishing);
		assertEquals("Lưu hình thành công", MainActivity.message);
		assertTrue(MainActivity.info.currentKh.daChupAnh);
		// The static message is cleared so it does not leak into the next test.
		MainActivity.message = "";
	}

	@Test
	public void aRoutePhotoNeedsThePlaceChecked() throws Exception {
		reply("KhachHang_CheckToaDoChupHinh", "true!");
		reply("ChupAnh_CttbList", table());
		MainActivity main = loginAndPick(1, 1);
		main.findViewById(R.id.imgChupAnhKH).performClick();
		ChupAnhKhachHangActivity a = next(main, ChupAnhKhachHangActivity.class);
		sent("ChupAnh_CttbList");
		// With no schemes, the row for slot 2 is hidden.
		assertEquals(android.view.View.GONE, a.findViewById(R.id.rowChupHinh2).getVisibility());

		shoot(a, R.id.rowChupHinhdituyen);
		// The screen is turned: it comes back with the photo and without slot 2.
		Bundle state = new Bundle();
		// The saved state is given to a new instance built from the same intent, so it rebuilds as
		// after a rotation.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(a, state);
		a = Robolectric.buildActivity(ChupAnhKhachHangActivity.class, a.getIntent()).setup(state).get();
		assertEquals(android.view.View.GONE, a.findViewById(R.id.rowChupHinh2).getVisibility());
		// Any reply other than "true!" is shown as the message, and no upload is sent.
		reply("KhachHang_CheckToaDoChupHinh", "Bạn đang ở quá xa khách hàng");
		a.findViewById(R.id.btnLuu).performClick();
		until(() -> "Bạn đang ở quá xa khách hàng".equals(message()));
		assertEquals(null, server.last("JSON_KhachHang_ChupAnh"));

		reply("KhachHang_CheckToaDoChupHinh", "true!");
		a.findViewById(R.id.btnLuu).performClick();
		// The route photo is sent as slot 4, along with the latitude of the device position.
		assertEquals("1", sent("JSON_KhachHang_ChupAnh").params.get("chupAnh4"));
		assertEquals("10.1", server.last("JSON_KhachHang_ChupAnh").params.get("latch"));
	}

	/** Taps a photo row and answers the camera with an image in the file the activity names. */
	private static void shoot(Activity a, int row) throws Exception {
		a.findViewById(row).performClick();
		// The row tap must start a capture intent whose output Uri comes from the app's
		// FileProvider.
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("geso.best.pdaichnhannew.provider", out.getAuthority());
		// A 64×48 bitmap compressed as JPEG at quality 90 gives a real image file to upload.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		try (FileOutputStream f = new FileOutputStream(new File(a.getExternalFilesDir(null), "myImage.jpg"))) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		// The result is delivered to the original request intent, and settle lets the activity
		// process it.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		settle();
	}
}
