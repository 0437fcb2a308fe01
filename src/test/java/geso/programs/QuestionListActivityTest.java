/*
 * Tests the start-of-day questions that block visits. The @Before replies say questions are due
 * and give two of them. The first test answers both, checks the saved answers and the request that
 * lifts the block, and then starts a visit without the question check. The second shows that a
 * failed save, or a save whose block is not lifted, keeps the screen open and the flag unset. The
 * static MainInfo.DATRALOICAUHOI and LoginActivity.gpsLocation outlive a test, so they are reset
 * both before and after.
 */
package geso.programs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ListFragment;
import android.location.Location;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import geso.AppTest;
import geso.activity.LoginActivity;
import geso.activity.MainActivity;
import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.pdaopv.QuestionListActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.SoapServer;

public class QuestionListActivityTest extends AppTest {
	@Before
	public void questionsToAnswer() throws Exception {
		MainInfo.DATRALOICAUHOI = false;
		// RESULT 0 with lan 1 makes the questions due. The lift request later carries solan 2.
		reply("HasCauHoiDauNgay", text("[{\"RESULT\":\"0\",\"lan\":1}]"));
		reply("Cauhoi_getCauhoiDaungay", text("[{\"PK_SEQ\":\"9\",\"TIEUDE\":\"Đầu ngày\",\"DIENGIAI\":\"\","
				+ "\"BOPHAN\":\"KD\",\"SOCAUHOI\":\"2\"}]"));
		reply("KhaoSat_GetCauHoiList", text("[{\"PK_SEQ\":\"21\",\"STT\":\"1\",\"LOAICAUHOI\":\"0\",\"CAUHOI\":\"Mục tiêu hôm nay?\","
				+ "\"HUONGDANTRALOI\":\"anyType{}\"},"
				+ "{\"PK_SEQ\":\"22\",\"STT\":\"2\",\"LOAICAUHOI\":\"1\",\"CAUHOI\":\"Đã kiểm tra hàng?\",\"HUONGDANTRALOI\":\"anyType{}\","
				+ "\"DAPAN\":\"7;Rồi;NA;Chưa;NA;NA;NA\"}]"));
	}

	@After
	public void asAtStart() {
		LoginActivity.gpsLocation = null;
		MainInfo.DATRALOICAUHOI = false;
	}

	/** Taps question i of the list, which shows it beside the list. */
	private static void open(QuestionListActivity q, int i) {
		ListView lv = ((ListFragment) q.getFragmentManager().findFragmentById(R.id.question_list)).getListView();
		// The child view at position i is passed along with its position and id, as a real tap
		// would.
		lv.performItemClick(lv.getChildAt(i), i, i);
		settle();
	}

	@Test
	public void answersTheStartOfDayQuestionsAndUnblocksVisits() throws Exception {
		reply("Cauhoi_LuuCauhoidaungay", "1");
		reply("LuuChanDangNhap", "1");
		MainActivity main = loginAndPick(1, 1);
		QuestionListActivity q = next(main, QuestionListActivity.class);
		ListView lv = ((ListFragment) q.getFragmentManager().findFragmentById(R.id.question_list)).getListView();
		assertEquals(2, lv.getCount());
		assertEquals("Câu hỏi 2", lv.getAdapter().getItem(1).toString());
		// The exit button stays disabled until the answers are saved.
		assertFalse(q.findViewById(R.id.btnExitCauhoi).isEnabled());

		q.findViewById(R.id.btnSaveCauhoi).performClick();
		assertEquals("Vui lòng trả lời hết các câu hỏi", message());

		open(q, 0);
		((EditText) q.findViewById(R.id.txtTraLoi)).setText("Mười đơn hàng");
		open(q, 1);
		Spinner sp = (Spinner) q.findViewById(R.id.spLuaChon);
		// The spinner has 3 entries, while DAPAN names six choices.
		assertEquals(3, sp.getCount());
		sp.setSelection(2);
		settle();
		// Coming back to a question shows the answer given.
		open(q, 0);
		assertEquals("Mười đơn hàng", ((EditText) q.findViewById(R.id.txtTraLoi)).getText().toString());
		open(q, 1);
		// Spinner position 2 is "Chưa".
		assertEquals("Chưa", ((Spinner) q.findViewById(R.id.spLuaChon)).getSelectedItem());
		q.findViewById(R.id.btnSaveCauhoi).performClick();
		SoapServer.Request r = sent("Cauhoi_LuuCauhoidaungay");
		assertEquals("100", r.params.get("ddkdId"));
		// Flags follow DAPAN's slots, not spinner positions: "Chưa" is the third choice, so flag 3
		// is set.
		assertEquals("21#Mười đơn hàng#0#0#0#0#0#0;22##0#0#1#0#0#0", r.params.get("traloi"));
		SoapServer.Request chan = sent("LuuChanDangNhap");
		assertEquals("100", chan.params.get("ddkd"));
		assertEquals("9", chan.params.get("khaosat_fk"));
		assertEquals("2", chan.params.get("solan"));
		until(q::isFinishing);
		// A successful save and lift set the static flag that main checks.
		assertTrue(MainInfo.DATRALOICAUHOI);

		// Back on the main screen, the visit goes on without asking whether the questions were answered.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		// A position fix is put in place before tapping visit.
		LoginActivity.gpsLocation = new Location("gps");
		main.findViewById(R.id.ImageViewViengTham).performClick();
		assertEquals("501", sent("KhachHang_ViengThamNew").params.get("khId"));
		// With the flag set, no Cauhoi_KiemtraDathuchien request is made before the visit.
		assertNull(server.last("Cauhoi_KiemtraDathuchien"));
	}

	@Test
	public void aFailedSaveKeepsTheScreenAndTheBlock() throws Exception {
		// "-1" makes the answer save fail.
		reply("Cauhoi_LuuCauhoidaungay", "-1");
		// Plain login also opens the question screen first.
		MainActivity main = login();
		QuestionListActivity q = next(main, QuestionListActivity.class);
		open(q, 0);
		((EditText) q.findViewById(R.id.txtTraLoi)).setText("Mười đơn hàng");
		open(q, 1);
		((Spinner) q.findViewById(R.id.spLuaChon)).setSelection(1);
		settle();
		q.findViewById(R.id.btnSaveCauhoi).performClick();
		sent("Cauhoi_LuuCauhoidaungay");
		assertEquals("Xảy ra lỗi trong quá trình lưu thông tin, vui lòng thử lại sau!", message());
		// When the answers fail to save, the block is not lifted at all.
		assertNull(server.last("LuuChanDangNhap"));
		assertFalse(q.isFinishing());
		assertFalse(MainInfo.DATRALOICAUHOI);

		// The answers saved but the block not lifted: still a failure.
		reply("Cauhoi_LuuCauhoidaungay", "1");
		// Answers saved but LuuChanDangNhap answering "0" still counts as a failure, with its own
		// message.
		reply("LuuChanDangNhap", "0");
		q.findViewById(R.id.btnSaveCauhoi).performClick();
		sent("LuuChanDangNhap");
		until(() -> "Lưu thông tin thất bại!".equals(message()));
		assertFalse(q.isFinishing());
		assertFalse(MainInfo.DATRALOICAUHOI);
	}
}
