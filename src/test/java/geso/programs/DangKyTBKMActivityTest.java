/*
 * Tests registering a customer for stages of an accumulation programme. A customer chosen in the
 * autocomplete loads that customer's programmes. Saving with no stage is refused, and saving after
 * ticking stages 1 and 3 sends their numbers to DangKyCT_Luu. The session helper is reused by the
 * other screen tests.
 */
package geso.programs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;

import geso.AppTest;
import geso.activity.DangKyTBKMActivity;
import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.NhaPhanPhoi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.SoapServer;

public class DangKyTBKMActivityTest extends AppTest {
	/** The session a logged-in main screen hands to the screens it opens. */
	static MainInfo session() {
		// Builds a logged-in session: server URL, login tdv01, ddkdId 100 and distributor 1.
		// Screens read it from the "info" extra.
		MainInfo mi = new MainInfo();
		mi.url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
		mi.TenDangNhap = "tdv01";
		mi.ddkdId = "100";
		mi.nppId = "1";
		mi.npp = new NhaPhanPhoi("1", "NPP Một", "HN", "1", "0", "0");
		return mi;
	}

	@Test
	public void registersACustomerForStagesOfAProgramme() throws Exception {
		reply("DangKyCT_LoadList", table(row("tichluyId", "31", "dangkyId", "0", "DIENGIAI", "Tích lũy quý 2",
				"mucthuong", "Giai đoạn 1 # 0 ; Giai đoạn 2 # 0 ; Giai đoạn 3 # 0", "IS_TUMUC_DENMUC", "1", "UploadChitieu", "0")));
		reply("DangKyCT_Luu", table(row("RESULT", "1", "MSG", "Đăng ký chương trình thành công")));
		DangKyTBKMActivity a = start(DangKyTBKMActivity.class, new Intent().putExtra("info", session()));
		AutoCompleteTextView auto = (AutoCompleteTextView) a.findViewById(R.id.autoKH);
		until(() -> auto.getAdapter() != null);
		// The customer list is loaded with the session's ddkdId as soon as the screen opens.
		assertEquals("100", server.last("getKhachHangList").params.get("ddkdId"));

		pick(auto, "Tạp hóa An");
		SoapServer.Request load = sent("DangKyCT_LoadList");
		assertEquals("501", load.params.get("khId"));
		assertEquals("1", load.params.get("nppId"));
		Spinner spCt = (Spinner) a.findViewById(R.id.spCt);
		// The programme is at index 1; index 0 holds another entry.
		assertEquals("Tích lũy quý 2", spCt.getAdapter().getItem(1));

		spCt.setSelection(1);
		settle();
		a.findViewById(R.id.btnLuu).performClick();
		// A save with no stage ticked is stopped on the device.
		assertEquals("Vui lòng chọn ít nhất 1 giai đoạn để đăng ký", message());

		Button giaiDoan = (Button) a.findViewById(R.id.btnGiaiDoan);
		giaiDoan.performClick();
		AlertDialog stages = alert();
		assertEquals(3, stages.getListView().getCount());
		shadowOf(stages.getListView()).performItemClick(0);
		// Positions 0 and 2 are Giai đoạn 1 and Giai đoạn 3.
		shadowOf(stages.getListView()).performItemClick(2);
		stages.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// The button lists the ticked stage names, each followed by a comma, including the last.
		assertEquals("Giai đoạn 1,Giai đoạn 3,", giaiDoan.getText().toString());

		a.findViewById(R.id.btnLuu).performClick();
		SoapServer.Request luu = sent("DangKyCT_Luu");
		assertEquals("31", luu.params.get("ctId"));
		assertEquals("501", luu.params.get("khId"));
		// Stages go out as 1-based numbers joined by commas: positions 0 and 2 become "1,3".
		assertEquals("1,3", luu.params.get("giaidoan"));
		until(() -> "Đăng ký chương trình thành công".equals(message()));
	}
}
