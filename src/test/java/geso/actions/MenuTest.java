/*
 * Drives MainActivity's options menu, its legend dialog, the settings screen and the password
 * screen. Each step taps a view or menu item, then checks which activity was started, which dialog
 * appeared, or which request and parameters reached the stub server. opens and started turn the
 * next started intent into a bare class name, so one screen can be asserted per menu item. texts
 * flattens every TextView under a view so the legend's labels can be searched.
 */
package geso.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import geso.activity.GhiChuActivity;
import geso.activity.MainActivity;
import geso.activity.SettingActivity;
import geso.activity.TestActivity;
import geso.activity.ThayDoiMatKhauActivity;
import geso.best.pdaichnhannew.R;

import org.junit.Test;

public class MenuTest extends ActionsTest {
	/** Taps the options item and returns the class of the screen it starts. */
	private static String opens(Activity main, int item) {
		shadowOf(main).clickMenuItem(item);
		return started(main);
	}

	private static String started(Activity main) {
		Intent[] i = new Intent[1];
		// Started intents that carry no component are read past, and the loop goes on until one
		// with a class arrives.
		until(() -> (i[0] = shadowOf(main).getNextStartedActivity()) != null && i[0].getComponent() != null);
		// Removes the geso.activity. package prefix, so "geso.activity.SettingActivity" is
		// compared as "SettingActivity".
		return i[0].getComponent().getShortClassName().replace("geso.activity.", "");
	}

	@Test
	public void optionsMenuOpensEachScreenAndAuditShowsItsDialogs() throws Exception {
		// Customer 502 has no position yet, so item 2 opens the locate screen.
		MainActivity main = loginAndPick(1, 2);
		// The test asserts that item 2 starts ToadoKHMapActivity here.
		fix(10.3, 106.3);
		assertEquals("ToadoKHMapActivity", opens(main, 2));
		assertEquals("LichSuMuaHangActivity", opens(main, 3));
		assertEquals("SettingActivity", opens(main, 4));
		assertEquals("BaoCaoThucDatChiTieuSRActivity", opens(main, 6));
		// The reply for DoanhSoTuyen_GetList is set, as an empty table, before item 7 is tapped.
		reply("DoanhSoTuyen_GetList", table());
		assertEquals("DoanhSoTuyenActivity", opens(main, 7));
		assertEquals("CapNhatTbhActivity", opens(main, 8));
		// Item 9 starts no screen directly. It shows a choice dialog first, and picking entry 1 in
		// it is what starts DonHangListActivity.
		shadowOf(main).clickMenuItem(9);
		until(() -> alert() != null && "Chọn Đối tác/ Chi nhánh:".equals(shadowOf(alert()).getTitle().toString()));
		choose(1);
		assertEquals("DonHangListActivity", started(main));
		assertEquals("TaoMoiKhActivity", opens(main, 10));

		// Item 11 opens TestActivity. Each of its three images opens a list dialog, checked here
		// by its title and its first entry.
		shadowOf(main).clickMenuItem(11);
		TestActivity audit = next(main, TestActivity.class);
		int[] img = { R.id.imgKhachHang, R.id.imgAudit, R.id.imgBaoCao };
		String[] title = { "Quản lý khách hàng", "Audit", "Báo cáo" };
		String[] first = { "Tạo mới khách hàng", "Audit khách hàng", "Lịch sử mua hàng" };
		for (int i = 0; i < 3; i++) {
			audit.findViewById(img[i]).performClick();
			assertEquals(title[i], shadowOf(alert()).getTitle().toString());
			assertEquals(first[i], alert().getListView().getAdapter().getItem(0).toString());
		}
	}

	@Test
	public void settingsAreSavedShownAgainAndReadOnTheNextStart() {
		MainActivity main = login();
		// Before any setting is saved, this value reads "0".
		assertEquals("0", MainActivity.info.Sudungkho);
		shadowOf(main).clickMenuItem(4);
		SettingActivity s = next(main, SettingActivity.class);
		((CheckBox) s.findViewById(R.id.chkSuDungKho)).setChecked(true);
		s.findViewById(R.id.btnCauHinh).performClick();
		// Saving finishes the settings screen.
		assertTrue(s.isFinishing());

		// A new SettingActivity must show the saved choice checked, while the box that was not
		// touched stays unchecked.
		SettingActivity again = start(SettingActivity.class, new Intent());
		assertTrue(((CheckBox) again.findViewById(R.id.chkSuDungKho)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.chkHtspdh)).isChecked());

		// A second login reads the saved settings back into MainActivity.info: the ticked box
		// becomes "1" and the untouched one stays "0".
		login();
		assertEquals("1", MainActivity.info.Sudungkho);
		assertEquals("0", MainActivity.info.htspdh);
	}

	@Test
	public void changesThePasswordUnlessTheNewOnesDiffer() throws Exception {
		reply("DDKD_ThayDoiMatKhau", text("Đổi mật khẩu thành công!"));
		MainActivity main = login();
		main.findViewById(R.id.btnChuGiai).performClick();
		// Entry 1 of the dialog from btnChuGiai leads to the password screen. Entry 0, used in the
		// legend test, leads to GhiChuActivity.
		choose(1);
		ThayDoiMatKhauActivity p = next(main, ThayDoiMatKhauActivity.class);
		((EditText) p.findViewById(R.id.txtMatKhauCu)).setText("123");
		((EditText) p.findViewById(R.id.txtMatKhauMoi)).setText("456");
		((EditText) p.findViewById(R.id.txtMatKhauMoiConf)).setText("465");
		// The new password "456" and its confirmation "465" differ, so a message is shown and no
		// DDKD_ThayDoiMatKhau request is sent.
		p.findViewById(R.id.btnSave).performClick();
		assertEquals("Mật khẩu mới và Xác nhận mật khẩu không trùng nhau", message());
		assertNull(server.last("DDKD_ThayDoiMatKhau"));

		// A space the confirmation lacks is a difference too.
		((EditText) p.findViewById(R.id.txtMatKhauMoiConf)).setText("456 ");
		p.findViewById(R.id.btnSave).performClick();
		assertEquals("Mật khẩu mới và Xác nhận mật khẩu không trùng nhau", message());
		assertNull(server.last("DDKD_ThayDoiMatKhau"));

		((EditText) p.findViewById(R.id.txtMatKhauMoiConf)).setText("456");
		// With both new fields equal, the request carries the old password, the new password and
		// ddkdId "100".
		p.findViewById(R.id.btnSave).performClick();
		assertEquals("123", sent("DDKD_ThayDoiMatKhau").params.get("matkhaucu"));
		assertEquals("456", server.last("DDKD_ThayDoiMatKhau").params.get("matkhaumoi"));
		assertEquals("100", server.last("DDKD_ThayDoiMatKhau").params.get("ddkdId"));
		until(() -> "Đổi mật khẩu thành công!".equals(message()));
	}

	@Test
	public void legendExplainsTheMainScreenIcons() {
		MainActivity main = login();
		main.findViewById(R.id.btnChuGiai).performClick();
		choose(0);
		GhiChuActivity g = next(main, GhiChuActivity.class);
		String shown = texts(g.getWindow().getDecorView());
		for (String s : new String[] { "Xác định tọa độ khách hàng", "Viếng thăm khách hàng", "Rời khỏi cửa hàng", "Offline" })
			assertTrue(s, shown.contains(s));
	}

	private static String texts(View v) {
		// A TextView is returned as its own text and its children are not searched. Any other view
		// that is not a ViewGroup gives "".
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		String s = "";
		// Children are walked in order, depth first, so every label ends up on its own line of the
		// result.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}
}
