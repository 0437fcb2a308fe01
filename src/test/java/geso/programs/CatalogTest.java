/*
 * Tests the catalog screen. A PDF is placed in the stub server's data folder under catalog/, and
 * GetAllCatalog is made to list it alongside a .doc file. The test checks that the non-PDF entry
 * is labelled as such. It then checks that tapping the PDF downloads it into
 * Model.getCatalogPath() and starts an ACTION_VIEW intent on a content URI with read permission
 * granted.
 */
package geso.programs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import geso.AppTest;
import geso.activity.MainActivity;
import geso.best.pdaichnhannew.R;
import geso.model.Model;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CatalogTest extends AppTest {
	@Before
	public void freshFileProvider() throws Exception {
		// Runs before each test; the content URI asserted below is built from the provider's
		// roots.
		TrungbayActivityTest.forgetFileProviderRoots();
	}

	@Test
	public void downloadsTheChosenCatalogAndOpensIt() throws Exception {
		// The bytes begin with a PDF header, which is what marks this file as a PDF.
		byte[] pdf = "%PDF-1.4 bảng giá".getBytes(StandardCharsets.UTF_8);
		new File(data, "catalog").mkdirs();
		Files.write(new File(data, "catalog/bang gia.pdf").toPath(), pdf);
		MainActivity main = login();
		String url = main.getString(R.string.server_url);
		String site = url.substring(0, url.lastIndexOf('/'));
		reply("GetAllCatalog", text("[{\"duongdan\":\"" + site + "/catalog/\",\"tenfile\":\"bang gia.pdf\",\"ten\":\"Bảng giá\","
				+ "\"ngaysua\":\"2024-05-01\"},{\"duongdan\":\"" + site + "/catalog/\",\"tenfile\":\"mau.doc\",\"ten\":\"Mẫu\","
				+ "\"ngaysua\":\"2024-05-02\"}]"));
		main.findViewById(R.id.imgCatalog).performClick();
		sent("GetAllCatalog");
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) d.findViewById(R.id.listviewCat);
		assertEquals(2, lv.getAdapter().getCount());
		TextView name = (TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.name);
		// The .doc entry keeps its name but gains the note that it is not a PDF.
		assertEquals("Mẫu (File lỗi định dạng, không phải PDF)", name.getText().toString());

		shadowOf(lv).performItemClick(0);
		// A one-slot array, because the lambda below can only assign through an effectively final
		// reference.
		Intent[] view = new Intent[1];
		// Other activities may be started first, so the wait skips them until an ACTION_VIEW
		// intent turns up.
		until(() -> (view[0] = shadowOf(main).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(view[0].getAction()));
		// The space in the file name is percent-encoded as %20 in the Catalog path.
		assertEquals("content://geso.best.pdaichnhannew.provider/external/Catalog/bang%20gia.pdf", view[0].getData().toString());
		assertEquals("application/pdf", view[0].getType());
		// Without the read grant, the viewing app could not open the content URI.
		assertTrue((view[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The saved copy must match the bytes the stub served.
		assertArrayEquals(pdf, Files.readAllBytes(new File(Model.getCatalogPath(), "bang gia.pdf").toPath()));
	}
}
