/*
 * One survey is filled in for one customer on this screen. It shows the header of the static
 * `khaosat` and downloads that survey's questions through `MyAsyncTask`. The user then pages
 * through the questions one at a time while their answers are copied into a parallel list of
 * `KhaoSatThucHien` records. On save, it checks that every question is answered and sends the
 * customer details plus answers on a worker thread, and a `Handler` reports the result back on the
 * UI thread. `cauhoiList` and `thuchienList` are index-aligned and `current` points into both. The
 * widgets' state is written back at `current` before `current` changes, so navigation must save
 * first and move second.
 */
package geso.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;
import geso.model.KhaoSat;
import geso.model.KhaoSatCauHoi;
import geso.model.KhaoSatDapAn;
import geso.model.KhaoSatKhachHang;
import geso.model.KhaoSatThucHien;
import geso.model.Model;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KhaoSatActivity extends RootActivity {
	/**
	 * Read here for the header texts and for the id sent with the question download; nothing in
	 * this class assigns it, so it must be set before the activity is created or the download call
	 * dereferences null.
	 */
	public static KhaoSat khaosat;
	TextView textTieuDe;
	TextView textDienGiai;
	TextView textBoPhan;
	TextView textSoCauHoi;
	EditText txtTen, txtSodienthoai, txtDiachi, txtTuoi, txtDoituong, txtMuctieu, txtThunhap;
	Spinner spinnerGioitinh;
	TextView textCauHoiSo;
	TextView textNoiDungCauHoi;
	TextView textHuongDanTraLoi;
	EditText txtTraLoi;
	Spinner spLuaChon;
	CheckBox chkLuaChon1, chkLuaChon2, chkLuaChon3, chkLuaChon4, chkLuaChon5;
	Button btnLuu, backBtn;
	ImageButton btnInfo, btnPrevious, btnNext;
	LinearLayout layoutThongTinKhachHang, layoutTraLoi;
	/**
	 * Question list from the server; `thuchienList` holds one answer record per question at the
	 * same index, and `khaoSatKhachHang.thuchienList` is made to refer to that same list each time
	 * it is rebuilt.
	 */
	List<KhaoSatCauHoi> cauhoiList;
	List<KhaoSatThucHien> thuchienList;
	KhaoSatKhachHang khaoSatKhachHang;
	/**
	 * Index of the question currently on screen; the answer widgets belong to this question until
	 * `chonCauHoi` is called with saving enabled.
	 */
	int current;
	String errMsg = "";
	/**
	 * True while the customer-details panel is visible; `toogleInfoUI` uses it to choose which
	 * panel to show next.
	 */
	boolean showInfo;
	/**
	 * Comma-separated 1-based numbers of unanswered questions, rebuilt by `daTraLoiHet`; with
	 * questions 2 and 5 unanswered it reads "2,5".
	 */
	String cacCauChuaTraLoi = "";
	/**
	 * Written by the save worker thread and read by `uiLuuServerCallback` after the message
	 * arrives, so the value is complete before it is shown.
	 */
	String luuResult = "";
	public String khId = "";
	ProgressDialog progDialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.khaosattaomoi);
		// `getExtras()` returns null when the intent carries no extras; the resulting exception is
		// caught and logged and `khId` keeps its empty default.
		try {
			Bundle b = this.getIntent().getExtras();
			this.khId = b.getString("khId");
		} catch (Exception e) {
			Log.d("RootActivity.onCreate", "Exception Message = " + e.getMessage());
		}
		textTieuDe = (TextView)findViewById(R.id.textTieuDe);
		textDienGiai = (TextView)findViewById(R.id.textDienGiai);
		textBoPhan = (TextView)findViewById(R.id.textBoPhan);
		textSoCauHoi = (TextView)findViewById(R.id.textSoCauHoi);
		btnLuu = (Button)findViewById(R.id.btnLuu);
		btnInfo = (ImageButton)findViewById(R.id.btnInfo);
		btnPrevious = (ImageButton)findViewById(R.id.btnPrevious);
		btnNext = (ImageButton)findViewById(R.id.btnNext);
		layoutThongTinKhachHang = (LinearLayout)findViewById(R.id.layoutThongTinKhachHang);
		txtTen = (EditText)findViewById(R.id.txtTen);		
		txtSodienthoai = (EditText)findViewById(R.id.txtSodienthoai);
		txtDiachi = (EditText)findViewById(R.id.txtDiachi);
		txtTuoi = (EditText)findViewById(R.id.txtTuoi);
		txtDoituong = (EditText)findViewById(R.id.txtDoituong);
		txtMuctieu = (EditText)findViewById(R.id.txtMuctieu);
		txtThunhap = (EditText)findViewById(R.id.txtThunhap);
		spinnerGioitinh = (Spinner)findViewById(R.id.spinnerGioitinh);
		layoutTraLoi = (LinearLayout)findViewById(R.id.layoutTraLoi);
		textCauHoiSo = (TextView)findViewById(R.id.textCauHoiSo);
		textNoiDungCauHoi = (TextView)findViewById(R.id.textNoiDungCauHoi);
		textHuongDanTraLoi = (TextView)findViewById(R.id.textHuongDanTraLoi);
		txtTraLoi = (EditText)findViewById(R.id.txtTraLoi);
		spLuaChon = (Spinner)findViewById(R.id.spLuaChon);
		chkLuaChon1 = (CheckBox)findViewById(R.id.chkLuaChon1);
		chkLuaChon2 = (CheckBox)findViewById(R.id.chkLuaChon2);
		chkLuaChon3 = (CheckBox)findViewById(R.id.chkLuaChon3);
		chkLuaChon4 = (CheckBox)findViewById(R.id.chkLuaChon4);
		chkLuaChon5 = (CheckBox)findViewById(R.id.chkLuaChon5);
		
		// Position 0 ("Nam") is stored as gender "1" and position 1 as "0" when saving.
		String[] genders = {"Nam", "Nữ"};
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, genders);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerGioitinh.setAdapter(dataAdapter);
	
		btnInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toogleInfoUI();
			}
		});
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cauhoiList != null)
				{
					// `chonCauHoi` runs while `current` still holds the old index, so the answer
					// of the question being left is saved to the right slot before the index moves
					// back.
					if(current > 0)
					{
						chonCauHoi(current - 1, true);
						current = current - 1;
						if(current == 0){
							btnPrevious.setEnabled(false);
						}
						btnNext.setEnabled(true);
					}
				}
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cauhoiList != null)
				{
					if(current < cauhoiList.size() - 1)
					{
						// Same order as Previous: save at the old index, then advance; with three
						// questions, moving from index 1 to 2 disables Next.
						chonCauHoi(current + 1, true);
						current = current + 1;
						if(current == cauhoiList.size() - 1){
							btnNext.setEnabled(false);
						}
						btnPrevious.setEnabled(true);
					}
				}
			}
		});

		btnLuu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LuuServer();
			}
		});
		backBtn = (Button)findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Empty lists and blank widgets are set up first so that handlers clicked before the
		// download completes see non-null lists; the download callback replaces them.
		reset();
		HienThiThongTinKhaoSat();
		TaiDanhSachCauHoi();
	}
	public void onStart(Bundle savedInstanceState) {
		return;
	} 
	public void reset(){
		resetData();
		resetUI();
	}
	/**
	 * Clears the customer fields and all answers but keeps the loaded questions: it builds a fresh
	 * answer record per question, shows question 0 without saving the widgets (they were just
	 * cleared), and returns to the details panel.
	 */
	public void resetChoKhachHangMoi(){
		current = 0;
		thuchienList = new ArrayList<KhaoSatThucHien>();
		khaoSatKhachHang = new KhaoSatKhachHang();
		khaoSatKhachHang.thuchienList = thuchienList;
		resetKhachHangUI();
		resetTraLoiUI();
		if(cauhoiList != null)
		{
			if(cauhoiList.size() > 0)
			{
				thuchienList = new ArrayList<KhaoSatThucHien>();
				for(int i = 0; i < cauhoiList.size(); i++)
				{
					KhaoSatCauHoi c = cauhoiList.get(i);
					KhaoSatThucHien t = new KhaoSatThucHien();
					t.setKsch(c);
					thuchienList.add(t);
				}
				khaoSatKhachHang = new KhaoSatKhachHang();
				khaoSatKhachHang.thuchienList = thuchienList;
				current = 0;
				chonCauHoi(0, false);
				showInfoUI();
			}
		}	
	}
	public void resetData(){		
		current = 0;
		cauhoiList = new ArrayList<KhaoSatCauHoi>();
		thuchienList = new ArrayList<KhaoSatThucHien>();
		khaoSatKhachHang = new KhaoSatKhachHang();
		khaoSatKhachHang.thuchienList = thuchienList;
	}
	public void resetUI(){
		resetKhaoSatUI();
		resetKhachHangUI();
		resetTraLoiUI();		
	}
	public void resetKhaoSatUI(){
		btnLuu.setEnabled(false);
		textTieuDe.setText("");
		textDienGiai.setText("");
		textBoPhan.setText("");
		textSoCauHoi.setText("");
		showInfo = true;
	}
	public void resetKhachHangUI(){
		txtTen.setText("");
		txtSodienthoai.setText("");
		txtDiachi.setText("");
		txtTuoi.setText("");
		txtDoituong.setText("");
		txtMuctieu.setText("");
		txtThunhap.setText("");
		spinnerGioitinh.setSelection(0);
		txtTen.requestFocus();
	}
	public void resetTraLoiUI(){
		txtTraLoi.setText("");
		chkLuaChon1.setChecked(false);
		chkLuaChon2.setChecked(false);
		chkLuaChon3.setChecked(false);
		chkLuaChon4.setChecked(false);
		chkLuaChon5.setChecked(false);
		
		// An empty adapter is installed so the choice spinner shows no options left over from a
		// previous question until `chonCauHoi` installs the current one.
		CharSequence[] items = {};
		ArrayAdapter<CharSequence> dataAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, items);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spLuaChon.setAdapter(dataAdapter);
	}
	public void toogleInfoUI(){
		if(showInfo)
			hideInfoUI();
		else
			showInfoUI();
	}
	/**
	 * Both navigation buttons are disabled here, so paging is possible only while the answer panel
	 * is shown.
	 */
	public void showInfoUI(){
		layoutTraLoi.setVisibility(View.GONE);
		layoutThongTinKhachHang.setVisibility(View.VISIBLE);
		showInfo = true;
		btnPrevious.setEnabled(false);
		btnNext.setEnabled(false);
		btnInfo.setImageResource(R.drawable.question);
	}
	/**
	 * Does nothing when there are no questions, so the details panel stays visible. Otherwise
	 * navigation is enabled according to position; with a single question both Previous and Next
	 * end up disabled.
	 */
	public void hideInfoUI(){
		if(cauhoiList != null)
		{
			if(cauhoiList.size() > 0)
			{
				layoutTraLoi.setVisibility(View.VISIBLE);
				layoutThongTinKhachHang.setVisibility(View.GONE);
				showInfo = false;
				btnInfo.setImageResource(R.drawable.info2);
				btnPrevious.setEnabled(true);
				btnNext.setEnabled(true);
				if(current == 0){
					btnPrevious.setEnabled(false);
				}
				if(current == cauhoiList.size() - 1){
					btnNext.setEnabled(false);
				}
			}
		}
	}
	/**
	 * With `luuCauTraLoi` true, the widgets are first saved into the record at `current`, so
	 * callers must update `current` only afterwards. The question at `index` is then shown, and
	 * its `getLoai()` code picks the widget: "0" shows free text, "1" shows the single-choice
	 * spinner and "2" shows five checkboxes. An index beyond the list shows nothing new, and any
	 * exception is only logged.
	 */
	public void chonCauHoi(int index, boolean luuCauTraLoi){
		try
		{
			if(luuCauTraLoi){
				if(current >= 0){
					//Lưu thông tin trả lời trước khi chọn câu hỏi mới
					luuCauTraLoi(current);
				}
			}
			if(cauhoiList != null &&  index < cauhoiList.size())
			{
				KhaoSatCauHoi cauHoi = cauhoiList.get(index);
				KhaoSatDapAn dapAn = cauHoi.getDapan();
				KhaoSatThucHien ksth = thuchienList.get(index);
				if(cauHoi != null)
				{
					textCauHoiSo.setText("CÂU HỎI SỐ " + (index + 1));
					textNoiDungCauHoi.setText(cauHoi.getCauhoi());
					textHuongDanTraLoi.setText(cauHoi.getHuongdantraloi());
					if(cauHoi.getLoai().equals("0"))	//Trả lời
					{
						txtTraLoi.setText(ksth.getTraloi());
						txtTraLoi.setVisibility(View.VISIBLE);
						spLuaChon.setVisibility(View.GONE);
						chkLuaChon1.setVisibility(View.GONE);
						chkLuaChon2.setVisibility(View.GONE);
						chkLuaChon3.setVisibility(View.GONE);
						chkLuaChon4.setVisibility(View.GONE);
						chkLuaChon5.setVisibility(View.GONE);
					}
					else if(cauHoi.getLoai().equals("1"))	//Chọn một lựa chọn
					{
						// Position 0 is a placeholder and positions 1–5 match
						// `LuaChon1`–`LuaChon5`; `luuCauTraLoi` reads the same positions back. The
						// first stored choice flagged "1" is restored, e.g. `getLuaChon3()` = "1"
						// selects position 3.
						CharSequence[] items = {"Chọn đáp án", dapAn.getLuaChon1(), dapAn.getLuaChon2(), 
								dapAn.getLuaChon3(), dapAn.getLuaChon4(), dapAn.getLuaChon5()};
						
						ArrayAdapter<CharSequence> dataAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, items);
						dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spLuaChon.setAdapter(dataAdapter);
						if(ksth.getLuaChon1().equals("1"))
						{
							spLuaChon.setSelection(1);
						}
						else if(ksth.getLuaChon2().equals("1"))
						{
							spLuaChon.setSelection(2);
						}
						else if(ksth.getLuaChon3().equals("1"))
						{
							spLuaChon.setSelection(3);
						}
						else if(ksth.getLuaChon4().equals("1"))
						{
							spLuaChon.setSelection(4);
						}
						else if(ksth.getLuaChon5().equals("1"))
						{
							spLuaChon.setSelection(5);
						}
						else
						{
							spLuaChon.setSelection(0);
						}
						txtTraLoi.setVisibility(View.GONE);
						spLuaChon.setVisibility(View.VISIBLE);
						chkLuaChon1.setVisibility(View.GONE);
						chkLuaChon2.setVisibility(View.GONE);
						chkLuaChon3.setVisibility(View.GONE);
						chkLuaChon4.setVisibility(View.GONE);
						chkLuaChon5.setVisibility(View.GONE);
					}
					else if(cauHoi.getLoai().equals("2"))	//Chọn nhiều lựa chọn
					{
						// The five checkboxes are shared by every multi-choice question, so both
						// their labels and checked states are reset from this question's data each
						// time.
						chkLuaChon1.setChecked(ksth.getLuaChon1().equals("1"));
						chkLuaChon1.setText(dapAn.getLuaChon1());
						
						chkLuaChon2.setChecked(ksth.getLuaChon2().equals("1"));
						chkLuaChon2.setText(dapAn.getLuaChon2());
						
						chkLuaChon3.setChecked(ksth.getLuaChon3().equals("1"));
						chkLuaChon3.setText(dapAn.getLuaChon3());
						
						chkLuaChon4.setChecked(ksth.getLuaChon4().equals("1"));
						chkLuaChon4.setText(dapAn.getLuaChon4());
						
						chkLuaChon5.setChecked(ksth.getLuaChon5().equals("1"));
						chkLuaChon5.setText(dapAn.getLuaChon5());

						txtTraLoi.setVisibility(View.GONE);
						spLuaChon.setVisibility(View.GONE);
						chkLuaChon1.setVisibility(View.VISIBLE);
						chkLuaChon2.setVisibility(View.VISIBLE);
						chkLuaChon3.setVisibility(View.VISIBLE);
						chkLuaChon4.setVisibility(View.VISIBLE);
						chkLuaChon5.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		catch(Exception ex)
		{
			Log.d("KhaoSatActivity", "chonCauHoi: Exception Message = " + ex.getMessage());
		}
	}
	/**
	 * Takes the widget state of the question at `index`, passes the stored record through
	 * `resetTraLoi`, then fills it according to the question type. `daTraLoi` is set true only for
	 * non-empty trimmed text, a spinner position above 0, or at least one checked box. The method
	 * returns true also when `index` is out of range, and returns false only when an exception
	 * occurs.
	 */
	public boolean luuCauTraLoi(int index){
		try
		{
			if(cauhoiList != null &&  index < cauhoiList.size())
			{
				KhaoSatCauHoi cauHoi = cauhoiList.get(index);
				KhaoSatThucHien ksth = thuchienList.get(index);
				ksth.resetTraLoi();
				if(cauHoi.getLoai().equals("0"))	//Trả lời
				{
					String traloi = txtTraLoi.getText().toString().trim();
					ksth.setTraloi(traloi);
					if(traloi.length() > 0){
						ksth.daTraLoi = true;
					}
				}
				else if(cauHoi.getLoai().equals("1"))	//Chọn một lựa chọn
				{
					// Position 0, the placeholder, matches no case, so no choice is flagged and
					// the branch below leaves `daTraLoi` untouched.
					int luaChon = spLuaChon.getSelectedItemPosition();
					switch(luaChon)
					{
					case 1:
						ksth.setLuaChon1("1");
						break;
					case 2:
						ksth.setLuaChon2("1");
						break;
					case 3:
						ksth.setLuaChon3("1");
						break;
					case 4:
						ksth.setLuaChon4("1");
						break;
					case 5:
						ksth.setLuaChon5("1");
						break;
					}
					if(spLuaChon.getSelectedItemPosition() > 0){
						ksth.daTraLoi = true;
					}
				}
				else if(cauHoi.getLoai().equals("2"))	//Chọn nhiều lựa chọn
				{
					int countLuaChon = 0;
					
					if(chkLuaChon1.isChecked()) 
					{
						ksth.setLuaChon1("1");
						countLuaChon++;
					}
					
					if(chkLuaChon2.isChecked())
					{
						ksth.setLuaChon2("1");
						countLuaChon++;
					}
					
					if(chkLuaChon3.isChecked())
					{
						ksth.setLuaChon3("1");
						countLuaChon++;
					}
					
					if(chkLuaChon4.isChecked()) 
					{
						ksth.setLuaChon4("1");
						countLuaChon++;
					}
					
					if(chkLuaChon5.isChecked())
					{
						ksth.setLuaChon5("1");
						countLuaChon++;
					}
					if(countLuaChon > 0){
						ksth.daTraLoi = true;
					}
				}
			}
			return true;
		}
		catch(Exception ex)
		{
			Log.d("KhaoSatActivity", "luuCauHoi: Exception Message = " + ex.getMessage());
			return false;
		}
	}
	private void HienThiThongTinKhaoSat() {
		// Without a survey the header fields keep the blank text set by `resetKhaoSatUI`.
		if(khaosat != null){
			textTieuDe.setText("Tiêu đề: " + khaosat.getTieude());
			textDienGiai.setText("Diễn giải: " + khaosat.getDiengiai());
			textBoPhan.setText("Bộ phận: " + khaosat.getBophan());
			textSoCauHoi.setText("Số câu hỏi: " + khaosat.getSocauhoi());
		}
	}
	/**
	 * Sends the survey id as "ksId" with the "KhaoSat_GetCauHoiList" request, and the listener
	 * handles the reply. On a reply containing questions, one empty answer record is built per
	 * question, saving is enabled, and question 0 is shown without saving (nothing was entered
	 * yet) on the answer panel. An empty or unparsable list disables saving and offers a retry
	 * that calls this method again. A reply with `isSuccess` false changes nothing.
	 */
	private void TaiDanhSachCauHoi() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("ksId", khaosat.getId());		
		MyAsyncTask async = new MyAsyncTask(this.info, map,	"KhaoSat_GetCauHoiList", true, this);
		async.setOnResultsListener(new GetResponse() {
			@Override
			public void getData(String data, boolean isSuccess) {
				try {
					Log.d("Response", "----------" + data);
					if (isSuccess == true) {
						// The new instance serves only to call `getList`, which turns the response
						// text into the question list.
						KhaoSatCauHoi o = new KhaoSatCauHoi();
						cauhoiList = o.getList(data);
						if(cauhoiList != null && cauhoiList.size() > 0)
						{
							thuchienList = new ArrayList<KhaoSatThucHien>();
							for(int i = 0; i < cauhoiList.size(); i++)
							{
								KhaoSatCauHoi c = cauhoiList.get(i);
								KhaoSatThucHien t = new KhaoSatThucHien();
								t.setKsch(c);
								thuchienList.add(t);
							}
							khaoSatKhachHang = new KhaoSatKhachHang();
							khaoSatKhachHang.thuchienList = thuchienList;
							current = 0;
							btnLuu.setEnabled(true);
							chonCauHoi(0, false);
							hideInfoUI();
						}
						else
						{
							btnLuu.setEnabled(false);
							AlertDialog.Builder builder = new AlertDialog.Builder(KhaoSatActivity.this);
							builder.setTitle("Thông báo");
							builder.setMessage("Không thể tải thông tin câu hỏi, bạn có muốn thử lại lần nữa không?");
							builder.setPositiveButton("Có",	new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									TaiDanhSachCauHoi();
								}
							})
							.setNegativeButton("Không",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,	int id) {
											dialog.cancel();
										}
									});
							builder.show();
						}
					}
				} catch (Exception ex) {
					
				}
			}
		});
		async.execute();	
	}
	/**
	 * Checks the customer fields in a fixed order and stops at the first empty one after trimming.
	 * For that field it sets `errMsg`, switches to the details panel and focuses the field.
	 */
	private boolean daDienDuThongTin(){
		if(txtTen.getText().toString().trim().length() <= 0){
			errMsg = "Vui lòng nhập tên người được khảo sát!";
			showInfoUI();
			txtTen.requestFocus();
			return false;
		}
		if(txtSodienthoai.getText().toString().trim().length() <= 0){
			errMsg = "Vui lòng nhập số điện thoại người được khảo sát!";
			showInfoUI();
			txtSodienthoai.requestFocus();
			return false;
		}
		if(txtDiachi.getText().toString().trim().length() <= 0){
			errMsg = "Vui lòng nhập địa chỉ người được khảo sát!";
			showInfoUI();
			txtDiachi.requestFocus();
			return false;
		}
		if(txtTuoi.getText().toString().trim().length() <= 0){
			errMsg = "Vui lòng nhập tuổi người được khảo sát!";
			showInfoUI();
			txtTuoi.requestFocus();
			return false;
		}
		if(txtDoituong.getText().toString().trim().length() <= 0){
			errMsg = "Vui lòng nhập đối tượng được khảo sát!";
			showInfoUI();
			txtDoituong.requestFocus();
			return false;
		}
		if(txtMuctieu.getText().toString().trim().length() <= 0){
			errMsg = "Vui lòng nhập mục tiêu khảo sát!";
			showInfoUI();
			txtMuctieu.requestFocus();
			return false;
		}
		if(txtThunhap.getText().toString().trim().length() <= 0){
			errMsg = "Vui lòng nhập thu nhập người được khảo sát!";
			showInfoUI();
			txtThunhap.requestFocus();
			return false;
		}
		return true;
	}
	/**
	 * Returns true only when the answer list is non-empty and every record has `daTraLoi` set; a
	 * null or empty list returns false. As a side effect it rebuilds `cacCauChuaTraLoi` with the
	 * numbers of the missing answers.
	 */
	private boolean daTraLoiHet(){
		cacCauChuaTraLoi = "";
		if(thuchienList != null)
		{
			if(thuchienList.size() > 0)
			{
				for(int i = 0; i < thuchienList.size(); i++)
				{
					KhaoSatThucHien ksth = thuchienList.get(i);
					if(!ksth.daTraLoi){
						if(cacCauChuaTraLoi.length() == 0)
						{
							cacCauChuaTraLoi = cacCauChuaTraLoi + (i + 1);
						}else
						{
							cacCauChuaTraLoi = cacCauChuaTraLoi + "," + (i + 1);
						}
					}
				}
				if(cacCauChuaTraLoi.length() == 0){
					return true;
				}else{
					return false;
				}
			}
		}
		return false;
	}
	/**
	 * The question on screen is saved first, because its answer reaches `thuchienList` only when
	 * the user navigates away from it. Saving stops with a message when there are no questions or
	 * some are unanswered. Otherwise a progress dialog is shown and the network save runs on a
	 * worker thread.
	 */
	private void LuuServer(){
		if(current >= 0){
			//Lưu thông tin trả lời của câu hỏi cuối cùng đang hiển thị
			luuCauTraLoi(current);
		}
		if(thuchienList == null || thuchienList.size() == 0){
			Model.ThongBao(KhaoSatActivity.this, "Không thể lưu", "Khảo sát không có câu hỏi nào!");
			return;
		}
		//Kiểm tra xem có bỏ sót câu hỏi nào không
		if(!daTraLoiHet()){
			this.ThongBao("Không thể lưu", "Bạn chưa trả lời câu hỏi số " + cacCauChuaTraLoi);
			return;
		}
		//Hiển thị loading
		if (progDialog != null) {
		    progDialog.dismiss();
		}
		// The last two arguments make the dialog indeterminate and cancelable.
		progDialog = ProgressDialog.show(this, "Xử lý...", "Đang lưu thông tin, vui lòng đợi...", true, true);
		
		Thread thread = new Thread(){
			public void run() {
				// This is the same object whose `thuchienList` holds the answers, so
				// `SaveToServer` receives the customer details and the answers together.
				KhaoSatKhachHang kh = khaoSatKhachHang;
				kh.setTen(txtTen.getText().toString().trim());
				kh.setSodienthoai(txtSodienthoai.getText().toString().trim());
				kh.setDiachi(txtDiachi.getText().toString().trim());
				kh.setMuctieu(txtMuctieu.getText().toString().trim());
				kh.setThunhap(txtThunhap.getText().toString().trim());
				kh.setTuoi(txtTuoi.getText().toString().trim());
				kh.setDoituong(txtDoituong.getText().toString().trim());
				kh.setGioitinh(spinnerGioitinh.getSelectedItemPosition() == 0 ? "1" : "0");
				
				// The blocking save runs off the UI thread; its text goes into `luuResult`, and
				// the empty message hands control to the `Handler`, which was created on the
				// activity's thread and so can touch views.
				luuResult = kh.SaveToServer(info, khId);
		     
				//Xử lý kết quả trả về
		     	uiLuuServerCallback.sendEmptyMessage(0);
			}
		};
		thread.start();
	}
	/**
	 * Does the same list setup as the success path of `TaiDanhSachCauHoi`, but it also dismisses
	 * the progress dialog and ends on the customer-details panel instead of the answer panel.
	 */
	private Handler uiTaiDanhSachCauHoiCallback = new Handler() {
	    public void handleMessage(Message msg) {
	    	// progDialog!=null thi moi dismiss
	    	if (progDialog != null) {
				progDialog.dismiss();
			}
	    	if(cauhoiList != null && cauhoiList.size() > 0)
			{
				thuchienList = new ArrayList<KhaoSatThucHien>();
				for(int i = 0; i < cauhoiList.size(); i++)
				{
					KhaoSatCauHoi c = cauhoiList.get(i);
					KhaoSatThucHien t = new KhaoSatThucHien();
					t.setKsch(c);
					thuchienList.add(t);
				}
				khaoSatKhachHang = new KhaoSatKhachHang();
				khaoSatKhachHang.thuchienList = thuchienList;
				current = 0;
				btnLuu.setEnabled(true);
				chonCauHoi(0, false);
				showInfoUI();
			}
			else
			{
				btnLuu.setEnabled(false);
				AlertDialog.Builder builder = new AlertDialog.Builder(KhaoSatActivity.this);
				builder.setTitle("Thông báo");
				builder.setMessage("Không thể tải thông tin câu hỏi, bạn có muốn thử lại lần nữa không?");
				builder.setPositiveButton("Có",	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						TaiDanhSachCauHoi();
					}
				})
				.setNegativeButton("Không",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int id) {
								dialog.cancel();
							}
						});
				builder.show();
			}
	    }  
	};
	/**
	 * Success is recognised only by the reply text containing "thành công": the text is shown as a
	 * toast and the screen closes. Any other text is shown in a dialog and then cleared, so the
	 * user stays on the screen and can retry.
	 */
	private Handler uiLuuServerCallback = new Handler() {
	    public void handleMessage(Message msg) {
	    	// progDialog!=null thi moi dismiss
	    	if (progDialog != null) {
				progDialog.dismiss();
			}
	    	if(luuResult.contains("thành công")){
				Model.showToast(KhaoSatActivity.this, luuResult);
				finish();
			}else{
				ThongBao("Thông Báo", luuResult);
				luuResult = "";
			}
	    }  
	};
	@Override
	public void ThongBao(String title, final String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
				.setIcon(0)
				.setTitle(title)
				.setPositiveButton("OK",
						null)
				.setMessage(message);

		dialog.create().show();
	}	
}
