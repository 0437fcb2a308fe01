/*
 * Exercises the shared service helpers, MyAsyncTask and the offline database through model
 * classes, without going through any screen. Each test builds a MainInfo by hand that points at
 * the server started by AppTest. It then either stores a reply or removes one to get a fault.
 * Finally it checks both what the helper returns and what parameters the server received.
 */
package geso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import geso.db.ODBH;
import geso.info.MainInfo;
import geso.model.DaiDienKinhDoanh;
import geso.model.DonHang;
import geso.model.Model;
import geso.util.MyAsyncTask;

import java.io.File;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The shared service helpers and the offline database, through the model code that uses them. */
public class CoreTest extends AppTest {
	/**
	 * The values match the default replies, so default-backed calls behave as they would after
	 * sign-in.
	 */
	private static MainInfo info() {
		MainInfo info = new MainInfo();
		info.url = RuntimeEnvironment.getApplication().getString(geso.best.pdaichnhannew.R.string.server_url);
		info.ddkdId = "100";
		info.TenDangNhap = "tdv01";
		return info;
	}

	@Test
	public void readsADataSetReply() throws Exception {
		// ThayDoiMatKhau returns the MSG column of the first row, and the new password is expected
		// to travel as matkhaumoi.
		reply("DDKD_ThayDoiMatKhau", table(row("RESULT", "1", "MSG", "Đổi mật khẩu thành công")));
		assertEquals("Đổi mật khẩu thành công", DaiDienKinhDoanh.ThayDoiMatKhau(info(), "100", "a", "b"));
		assertEquals("b", server.last("DDKD_ThayDoiMatKhau").params.get("matkhaumoi"));
	}

	@Test
	public void aFaultOrNoServerGivesTheErrorTextAndNoRows() throws Exception {
		String[] p = { "ddkdId" }, v = { "100" };
		// No reply is stored for these methods, so the stand-in answers a SOAP fault.
		new File(data, "ThongBao_GetThongBaoChuaDoc.xml").delete();
		// Method X has no stored reply, so the server answers with a fault. getResultFromService
		// turns that into error text, while getDataTableFromService returns null.
		assertTrue(Model.getResultFromService("X", info().url, p, v, "t", "Tải", 0).startsWith("Xảy ra lỗi khi"));
		assertNull(Model.getDataTableFromService("X", info().url, p, v, "t", "Tải", 0));
		// With its reply file gone, this helper's fault comes back as -1.
		assertEquals(-1, DaiDienKinhDoanh.ddkd_getThongBaoChuaDoc(info()));
		// freePort returns a port that was free when probed and is closed again, so connecting to
		// it is refused. Against that address getResultFromServiceTB gives an empty string where
		// getResultFromService gives error text.
		String noServer = "http://127.0.0.1:" + freePort() + "/Service.asmx";
		assertTrue(Model.getResultFromService("X", noServer, p, v, "t", "Tải", 0).startsWith("Xảy ra lỗi khi"));
		assertEquals("", Model.getResultFromServiceTB("X", noServer, p, v, "t", "Tải", 0));
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void myAsyncTaskHandsTheReplyOn() throws Exception {
		// The reply is escaped with text(), yet the listener receives the plain JSON, which shows
		// the escaping is undone when the reply is read.
		reply("HasCauHoiDauNgay", text("[{\"RESULT\":\"0\"}]"));
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("ddkd_fk", "100");
		String[] got = new String[2];
		MyAsyncTask task = new MyAsyncTask(info(), params, "HasCauHoiDauNgay", false, RuntimeEnvironment.getApplication());
		task.setOnResultsListener((data, success) -> {
			got[0] = data;
			got[1] = "" + success;
		});
		task.execute();
		until(() -> got[1] != null);
		assertEquals("[{\"RESULT\":\"0\"}]", got[0]);
		assertEquals("true", got[1]);
		assertEquals("100", server.last("HasCauHoiDauNgay").params.get("ddkd_fk"));

		// got[1] is cleared so the wait below holds out for the second callback and not the first.
		got[1] = null;
		// KhongCo has no reply, so the call faults. The listener, set here from an instance
		// initializer, then gets success false and text starting "Exception Message = ".
		new MyAsyncTask(info(), params, "KhongCo", false, RuntimeEnvironment.getApplication()) {
			{
				setOnResultsListener((data, success) -> {
					got[0] = data;
					got[1] = "" + success;
				});
			}
		}.execute();
		until(() -> got[1] != null);
		assertFalse(Boolean.parseBoolean(got[1]));
		assertTrue(got[0].startsWith("Exception Message = "));
	}

	@Test
	public void numbersOfflineOrdersAfterTheLastOne() {
		Application app = RuntimeEnvironment.getApplication();
		MainInfo info = info();
		// With no order rows for this login the next number is "1", and after one inserted row it
		// is "2".
		assertEquals("1", new DonHang().getSoDonHang_Offline(app, info));
		ODBH db = new ODBH(app);
		assertTrue(db.InsertData("U_DONHANG", new String[] { "DANGNHAP", "NGAYNHAP", "KHACHHANG_FK", "CHIETKHAU",
				"TONGGIATRI", "VAT", "NPP_FK" }, new String[] { "tdv01", "2026-12-14", "501", "0", "1000", "10", "1" }));
		// The handle is closed before getSoDonHang_Offline opens the database again.
		db.DBClose();
		assertEquals("2", new DonHang().getSoDonHang_Offline(app, info));
	}
}
