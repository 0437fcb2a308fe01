/*
 * Tests the notice screen. The main screen's list marks unread notices and opens the chosen one,
 * which is then marked read. The test shows replies from others, and refuses an empty reply before
 * one is sent. It also downloads the attachment to external storage and opens it as a PDF. The
 * second test shows that a failed reply reports the error in a toast and keeps the typed text.
 */
package geso.programs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import geso.AppTest;
import geso.activity.MainActivity;
import geso.activity.ThongBaoActivity;
import geso.best.pdaichnhannew.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.SoapServer;

public class ThongBaoActivityTest extends AppTest {
	@Test
	public void readsANoticeRepliesAndOpensItsAttachment() throws Exception {
		byte[] pdf = "%PDF-1.4 lịch họp".getBytes(StandardCharsets.UTF_8);
		// TRANGTHAI 0 is listed with "(*)" before the title; 1 is listed bare.
		reply("ThongBao_GetList", table(
				row("PK_SEQ", "3", "TIEUDE", "Họp tháng 5", "NOIDUNG", "Họp lúc 8 giờ", "TRANGTHAI", "0", "FILENAME", "lichhop.pdf"),
				row("PK_SEQ", "4", "TIEUDE", "Giá mới", "NOIDUNG", "Từ 1/6", "TRANGTHAI", "1", "FILENAME", "0")));
		reply("ThongBao_DaDoc", "1");
		// THOIGIAN is shown as "2024-05-02 08:30:00": the 'T' becomes a space and the offset is
		// dropped.
		reply("ThongBao_GetTraLoiList", table(row("NOIDUNG", "Đã nhận", "THOIGIAN", "2024-05-02T08:30:00+07:00", "TEN", "Nguyễn Văn A")));
		reply("ThongBao_TraLoi", "1");
		// The attachment comes back as Base64 text, which the screen decodes into the saved file.
		reply("ThongBao_GetFile", Base64.encodeToString(pdf, Base64.NO_WRAP));
		MainActivity main = login();
		main.findViewById(R.id.imgThongBao).performClick();
		sent("ThongBao_GetList");
		assertEquals("(*) Họp tháng 5", alert().getListView().getAdapter().getItem(0).toString());
		assertEquals("Giá mới", alert().getListView().getAdapter().getItem(1).toString());
		choose(0);
		ThongBaoActivity tb = next(main, ThongBaoActivity.class);
		assertEquals("Họp tháng 5", ((TextView) tb.findViewById(R.id.textTieuDe)).getText().toString());
		assertEquals("Họp lúc 8 giờ", ((TextView) tb.findViewById(R.id.textNoiDung)).getText().toString());
		// Opening the notice sends ThongBao_DaDoc with its PK_SEQ.
		assertEquals("3", sent("ThongBao_DaDoc").params.get("thongbaoId"));

		tb.findViewById(R.id.btnXemTraLoi).performClick();
		LinearLayout replies = (LinearLayout) tb.findViewById(R.id.layoutTraLoi);
		// Each reply adds two views, its text and then "(name - time)".
		until(() -> replies.getChildCount() == 2);
		assertEquals("Đã nhận", ((TextView) replies.getChildAt(0)).getText().toString());
		assertEquals("(Nguyễn Văn A - 2024-05-02 08:30:00)", ((TextView) replies.getChildAt(1)).getText().toString());

		tb.findViewById(R.id.btnTraLoi).performClick();
		assertEquals("Bạn chưa nhập câu trả lời!", message());
		((EditText) tb.findViewById(R.id.txtTraLoi)).setText("Em sẽ tham dự");
		tb.findViewById(R.id.btnTraLoi).performClick();
		SoapServer.Request r = sent("ThongBao_TraLoi");
		assertEquals("Em sẽ tham dự", r.params.get("noidung"));
		assertEquals("100", r.params.get("ddkdId"));
		until(() -> "Gửi trả lời thành công!".equals(ShadowToast.getTextOfLatestToast()));
		// A sent reply clears the field.
		assertEquals("", ((EditText) tb.findViewById(R.id.txtTraLoi)).getText().toString());

		tb.findViewById(R.id.btnXemTraLoi).performClick();
		// A second tap on btnXemTraLoi hides the replies.
		assertEquals(View.GONE, tb.findViewById(R.id.layoutScrollTraLoi).getVisibility());
		tb.findViewById(R.id.btnRefresh).performClick();
		assertEquals("lichhop.pdf", sent("ThongBao_GetFile").params.get("filename"));
		Intent[] view = new Intent[1];
		until(() -> (view[0] = shadowOf(tb).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		assertEquals("application/pdf", view[0].getType());
		File saved = new File(Environment.getExternalStorageDirectory(), "lichhop.pdf");
		// Canonical paths are compared, since the URI and Environment may name the same file
		// differently.
		assertEquals(saved.getCanonicalPath(), new File(view[0].getData().getPath()).getCanonicalPath());
		assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void aFailedReplyIsShownAndTheTextKept() throws Exception {
		// The screen reads the notice from the static ThongBaoActivity.thongbao, so a blank one is
		// set before start.
		ThongBaoActivity.thongbao = new geso.model.ThongBao();
		ThongBaoActivity tb = start(ThongBaoActivity.class, new Intent().putExtra("info", DangKyTBKMActivityTest.session()));
		((EditText) tb.findViewById(R.id.txtTraLoi)).setText("Em sẽ tham dự");
		// No ThongBao_TraLoi reply is registered in this test, and the screen reports a failed
		// send.
		tb.findViewById(R.id.btnTraLoi).performClick();
		sent("ThongBao_TraLoi");
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Xảy ra lỗi khi gửi trả lời thông báo"));
		// After a failure the typed reply stays in place to send again.
		assertEquals("Em sẽ tham dự", ((EditText) tb.findViewById(R.id.txtTraLoi)).getText().toString());
	}
}
