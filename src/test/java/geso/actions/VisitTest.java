/*
 * Covers the customer visit and leave buttons on the main screen. A visit first asks the server
 * whether the day's questions are done, then needs a position, then sends the visit with the rep's
 * and customer's data. A successful visit opens a note dialog. A visit refused for distance opens
 * a failed-visit dialog that sends both positions. Replies and fixes are changed between clicks to
 * walk the visit through each refusal in turn.
 */
package geso.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import geso.activity.LoginActivity;
import geso.activity.MainActivity;
import geso.best.pdaichnhannew.R;

import java.util.Map;

import org.junit.Test;

public class VisitTest extends ActionsTest {
	@Test
	public void visitsTheCustomerAndSendsTheNote() throws Exception {
		// A reply of num "1" lets the visit go past the question check.
		reply("Cauhoi_KiemtraDathuchien", table(row("num", "1")));
		reply("KhachHang_ViengThamNew", text("Viếng thăm thành công!"));
		reply("KhachHang_GhiChuViengTham", text("Đã lưu ghi chú"));
		MainActivity main = loginAndPick(1, 1);
		// The fix equals the customer's stored position, so the distance sent is "0.0".
		fix(10.1, 106.1);
		main.findViewById(R.id.ImageViewViengTham).performClick();
		assertEquals("100", sent("Cauhoi_KiemtraDathuchien").params.get("ddkdId"));
		Map<String, String> p = sent("KhachHang_ViengThamNew").params;
		assertEquals("501", p.get("khId"));
		assertEquals("10.1", p.get("lat"));
		assertEquals("GPS", p.get("provider"));
		assertEquals("0.0", p.get("distanceCustomer"));

		// After a successful visit, the note dialog is found by its input field.
		AlertDialog note = dialogWith(R.id.editTextDialogUserInput);
		((EditText) note.findViewById(R.id.editTextDialogUserInput)).setText("Hẹn tuần sau");
		// The positive button sends the note for customer 501 with npp_fk "1".
		note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		p = sent("KhachHang_GhiChuViengTham").params;
		assertEquals("501", p.get("khId"));
		assertEquals("1", p.get("npp_fk"));
		assertEquals("Hẹn tuần sau", p.get("ghichu"));
		until(() -> "Đã lưu ghi chú".equals(message()));
	}

	@Test
	public void refusesTheVisitUntilQuestionsPositionAndDistanceAllow() throws Exception {
		// num "0" means the questions are not done, so the visit stops with a message and sends
		// nothing further.
		reply("Cauhoi_KiemtraDathuchien", table(row("num", "0")));
		MainActivity main = loginAndPick(1, 1);
		main.findViewById(R.id.ImageViewViengTham).performClick();
		until(() -> "Vui lòng trả lời câu hỏi đầu ngày trước khi bán hàng.".equals(message()));

		// Questions answered, GPS on, but no position yet.
		reply("Cauhoi_KiemtraDathuchien", table(row("num", "2")));
		// GPS is switched on but no location has been given yet, so the visit reports that the
		// position cannot be updated.
		shadowOf(LoginActivity.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		main.findViewById(R.id.ImageViewViengTham).performClick();
		until(() -> message().startsWith("Không thể cập nhật được vị trí hiện tại."));

		// The server fails the visit: its message is shown.
		fix(10.2, 106.1);
		main.findViewById(R.id.ImageViewViengTham).performClick();
		until(() -> message().startsWith("Xảy ra lỗi khi viếng thăm khách hàng"));

		// Too far: the failed-visit note carries both positions.
		reply("KhachHang_ViengThamNew", text("Khoảng cách so với khách hàng chưa hợp lệ!"));
		reply("KhachHang_GhiChuViengThamThatBai", text("Đã ghi nhận"));
		main.findViewById(R.id.ImageViewViengTham).performClick();
		// A refused visit shows a different dialog. It is found by its textnoidungbao view, and
		// its heading is checked.
		AlertDialog note = dialogWith(R.id.textnoidungbao);
		assertEquals("Viếng thăm không thành công", ((TextView) note.findViewById(R.id.textView1)).getText().toString());
		((EditText) note.findViewById(R.id.editTextDialogUserInput)).setText("Khách đóng cửa");
		note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Map<String, String> p = sent("KhachHang_GhiChuViengThamThatBai").params;
		assertEquals("Khách đóng cửa", p.get("ghichu"));
		// The rep is at 10.2 and the customer at 10.1, 106.1. That is 0.1 degrees of latitude,
		// about 11 km apart.
		assertEquals("10.2", p.get("lat"));
		assertEquals("10.1", p.get("Khlat"));
		assertEquals("106.1", p.get("KHlon"));
		until(() -> "Đã ghi nhận".equals(message()));
		// Once answered, the questions are not checked again.
		assertEquals(2, server.requests().stream().filter(r -> r.method.equals("Cauhoi_KiemtraDathuchien")).count());
	}

	@Test
	public void leavesTheStore() throws Exception {
		reply("KhachHang_RoiKhoi", text("Rời khỏi thành công!"));
		MainActivity main = loginAndPick(1, 1);
		// Leaving needs no position: the request is sent at once with ddkdId and khId.
		main.findViewById(R.id.ImageViewRoiDi).performClick();
		Map<String, String> p = sent("KhachHang_RoiKhoi").params;
		assertEquals("100", p.get("ddkdId"));
		assertEquals("501", p.get("khId"));
		until(() -> "Rời khỏi thành công!".equals(message()));
		assertNull(server.last("KhachHang_ViengThamNew"));
	}
}
