/*
 * Tests the survey screen. A survey is picked from the main screen's list and its three questions
 * are loaded: free text, single choice and multiple choice. The test answers them one at a time
 * with Next and Previous, fills the customer form, and checks the answer string sent to
 * KhaoSat_LuuNew. The second test shows that an empty question list offers a retry, and that the
 * retry loads the questions.
 */
package geso.programs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import geso.AppTest;
import geso.activity.KhaoSatActivity;
import geso.activity.MainActivity;
import geso.best.pdaichnhannew.R;
import geso.model.KhaoSat;

import org.junit.Test;

import stubserver.SoapServer;

public class KhaoSatActivityTest extends AppTest {
	/**
	 * LOAICAUHOI 0, 1 and 2 give a text box, a spinner and checkboxes. In DAPAN the choices follow
	 * the first ';'-separated field. Question 13 has A, B, C and two empty choices.
	 */
	static final String QUESTIONS = "[{\"PK_SEQ\":\"11\",\"STT\":\"1\",\"LOAICAUHOI\":\"0\",\"CAUHOI\":\"Cửa hàng bán bao lâu?\","
			+ "\"HUONGDANTRALOI\":\"anyType{}\"},"
			+ "{\"PK_SEQ\":\"12\",\"STT\":\"2\",\"LOAICAUHOI\":\"1\",\"CAUHOI\":\"Kệ đặt ở đâu?\",\"HUONGDANTRALOI\":\"Chọn một\","
			+ "\"DAPAN\":\"5;Cửa;Quầy;Góc;Kho;Khác\"},"
			+ "{\"PK_SEQ\":\"13\",\"STT\":\"3\",\"LOAICAUHOI\":\"2\",\"CAUHOI\":\"Bán những hãng nào?\",\"HUONGDANTRALOI\":\"Chọn nhiều\","
			+ "\"DAPAN\":\"6;A;B;C;;\"}]";

	private static String shown(KhaoSatActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void answersTheQuestionsOneAtATimeAndSaves() throws Exception {
		reply("KhaoSat_GetList", table(row("PK_SEQ", "5", "TIEUDE", "Khảo sát kệ", "DIENGIAI", "Vị trí kệ",
				"BOPHAN", "Kinh doanh", "SOCAUHOI", "3", "chonKH", "1")));
		reply("KhaoSat_GetCauHoiList", text(QUESTIONS));
		reply("KhaoSat_LuuNew", "Lưu khảo sát thành công");
		MainActivity main = loginAndPick(1, 1);
		main.findViewById(R.id.imgKhaoSat).performClick();
		sent("KhaoSat_GetList");
		choose(0);
		KhaoSatActivity ks = next(main, KhaoSatActivity.class);
		assertEquals("5", sent("KhaoSat_GetCauHoiList").params.get("ksId"));
		assertEquals("Tiêu đề: Khảo sát kệ", shown(ks, R.id.textTieuDe));
		assertEquals("CÂU HỎI SỐ 1", shown(ks, R.id.textCauHoiSo));
		assertEquals("Cửa hàng bán bao lâu?", shown(ks, R.id.textNoiDungCauHoi));

		ks.findViewById(R.id.btnLuu).performClick();
		// Saving with questions unanswered names every one of them, here 1, 2 and 3.
		assertEquals("Bạn chưa trả lời câu hỏi số 1,2,3", message());

		((EditText) ks.findViewById(R.id.txtTraLoi)).setText("Năm năm");
		ks.findViewById(R.id.btnNext).performClick();
		assertEquals("Kệ đặt ở đâu?", shown(ks, R.id.textNoiDungCauHoi));
		Spinner sp = (Spinner) ks.findViewById(R.id.spLuaChon);
		assertEquals(View.VISIBLE, sp.getVisibility());
		// Spinner position 2 sets the second choice flag of question 12 in the saved string, so
		// index 0 is not a choice.
		sp.setSelection(2);
		ks.findViewById(R.id.btnNext).performClick();
		assertEquals("Bán những hãng nào?", shown(ks, R.id.textNoiDungCauHoi));
		// Three choices and two empty ones.
		assertEquals("C", ((CheckBox) ks.findViewById(R.id.chkLuaChon3)).getText().toString());
		((CheckBox) ks.findViewById(R.id.chkLuaChon1)).setChecked(true);
		((CheckBox) ks.findViewById(R.id.chkLuaChon3)).setChecked(true);
		ks.findViewById(R.id.btnPrevious).performClick();
		// Going back keeps the earlier answer on question 2.
		assertEquals(2, sp.getSelectedItemPosition());
		// Moving forward again so the save starts from question 3 with its boxes still ticked.
		ks.findViewById(R.id.btnNext).performClick();

		// The customer's details, on the form the info button brings back.
		ks.findViewById(R.id.btnInfo).performClick();
		assertEquals(View.VISIBLE, ks.findViewById(R.id.layoutThongTinKhachHang).getVisibility());
		((EditText) ks.findViewById(R.id.txtTen)).setText("Chị Lan");
		ks.findViewById(R.id.btnInfo).performClick();
		assertEquals(View.VISIBLE, ks.findViewById(R.id.layoutTraLoi).getVisibility());

		ks.findViewById(R.id.btnLuu).performClick();
		SoapServer.Request r = sent("KhaoSat_LuuNew");
		assertEquals("501", r.params.get("khId"));
		assertEquals("100", r.params.get("ddkdId"));
		// Each answer is id#text#six choice flags, joined by ';'. 11 carries its text; 12 has flag
		// 2 set from the spinner; 13 has flags 1 and 3 from the ticked boxes.
		assertEquals("11#Năm năm#0#0#0#0#0#0;12##0#1#0#0#0#0;13##1#0#1#0#0#0", r.params.get("traloi"));
		// The customer's name leads the customer info, followed by '#'.
		assertTrue(r.params.get("thongtinkhachhang").startsWith("Chị Lan#"));
		until(ks::isFinishing);
	}

	@Test
	public void anEmptyQuestionListOffersARetry() throws Exception {
		// A raw "[]" reply gives an empty question list.
		reply("KhaoSat_GetCauHoiList", "[]");
		KhaoSat s = new KhaoSat();
		s.setId("6");
		// The screen reads the survey from the static KhaoSatActivity.khaosat, so it is set before
		// start. khId is left empty.
		KhaoSatActivity.khaosat = s;
		KhaoSatActivity ks = start(KhaoSatActivity.class,
				new Intent().putExtra("info", DangKyTBKMActivityTest.session()).putExtra("khId", ""));
		sent("KhaoSat_GetCauHoiList");
		assertEquals("Không thể tải thông tin câu hỏi, bạn có muốn thử lại lần nữa không?", message());
		// Save stays disabled while there are no questions.
		assertTrue(!ks.findViewById(R.id.btnLuu).isEnabled());
		// The reply is replaced before the retry is tapped, so the second request gets the
		// questions.
		reply("KhaoSat_GetCauHoiList", text(QUESTIONS));
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> "Cửa hàng bán bao lâu?".equals(shown(ks, R.id.textNoiDungCauHoi)));
		assertTrue(ks.findViewById(R.id.btnLuu).isEnabled());
	}
}
