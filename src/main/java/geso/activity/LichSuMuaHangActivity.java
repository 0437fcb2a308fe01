/*
 * Shows a customer's purchase history for a date range picked on two day spinners, and renders it
 * as an HTML table in a WebView. The activity needs a MainInfo under the extra "info". onCreate
 * builds both spinners at today's date and requests the history for that range straight away. Each
 * month button shifts its spinner's month and rebuilds that month's list of yyyy-MM-dd days, and
 * each spinner's listener keeps now or now2 equal to the picked day. The search button sends those
 * two strings with the customer id through MyAsyncTask, the parsed rows land in list, and
 * TaoGiaoDien turns them into rows inside an asset template.
 */
package geso.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.Lichsumuahang;
import geso.model.Model;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LichSuMuaHangActivity extends Activity {
	WebView webview = null;
	ProgressDialog dialog = null;
	MainInfo info;
	/**
	 * Rows of the last loaded history. The async callback and getThongTinLS replace it, and
	 * TaoGiaoDien reads it.
	 */
	List<Lichsumuahang> list;
	/**
	 * Copied from info in onCreate. getThongTinLS uses it to choose the online or offline loader.
	 */
	public boolean runOnline = true;
	/**
	 * Spinner and month buttons for the start date of the range (now).
	 */
	Spinner spinnerNgay = null;
	Button btnTruoc = null;
	Button btnSau = null;

	/**
	 * Spinner and month buttons for the end date of the range (now2).
	 */
	Spinner spinnerNgay2 = null;
	Button btnTruoc2 = null;
	Button btnSau2 = null;

	/**
	 * Taken once when the activity is constructed, so both spinners start from that moment's day,
	 * month and year.
	 */
	Calendar cal = Calendar.getInstance();
	ArrayAdapter<String> ngayAa = null;
	/**
	 * Filled in place by khoitaoLich. The adapter keeps a reference to this one list, so it is
	 * cleared and refilled rather than replaced.
	 */
	List<String> ngayArr = null;

	Button btnSearch = null;

	ArrayAdapter<String> ngayAa2 = null;
	List<String> ngayArr2 = null;

	/**
	 * thang is 1-based (1 to 12) and ngay is the 1-based day within it. now is the selected day as
	 * yyyy-MM-dd.
	 */
	int thang;
	int nam;
	int ngay;
	String now = "";

	int thang2;
	int nam2;
	int ngay2;
	String now2 = "";

	Button backBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lichsumuahangweb);
		try {
			Bundle b = this.getIntent().getExtras();
			// A missing extras bundle or key raises an exception here. It is only logged, which
			// leaves info null for the check below.
			info = (MainInfo) b.getSerializable("info");
			runOnline = info.runOnline;
		} catch (Exception ex) {
			Log.d("DonHangListActivity.onCreate", "Exception Message = "
					+ ex.getMessage());
		}

		if (info == null) {
			// Every later step reads info, so the activity stops before any view is wired.
			MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
			this.finish();
			return;
		}

		webview = (WebView) findViewById(R.id.webview);

		backBtn = (Button) findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		setCurrentDateOnView();

		setSearchResource();

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TaiThongTin(now, now2);
			}
		});

		TaiThongTin(now,now2);
	}

	/**
	 * Both callers pass the first spinner's date (now) as tuNgay, so that spinner holds the start
	 * of the range.
	 */
	private void TaiThongTin(String tuNgay, String denNgay) {
		// LinkedHashMap keeps the parameters in insertion order: khId, tungay, denngay.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("khId", info.khId);
		params.put("tungay", tuNgay);
		params.put("denngay", denNgay);

		MyAsyncTask task = new MyAsyncTask(info, params, "LichSuBanHang", true,this);

		task.setOnResultsListener(new GetResponse() {
			public void getData(String string, boolean status) {
				// Any exception while parsing or rendering is caught and dropped. When status is
				// false nothing is shown at all, and the WebView keeps its previous page.
				try {
					Log.d("Response", "----------" + string);
					if (status) {
						Lichsumuahang lsmh = new Lichsumuahang();
						list = lsmh.getLichsumuahang(string);
						if (list.size() > 0) {
							TaoGiaoDien();
						} else {
							Model.ThongBao(LichSuMuaHangActivity.this, "Thông Báo", "Khách hàng bạn chọn không có lịch sử mua hàng nào.");
						}
					} 
				} catch (Exception e) {}
				
			}
		});
		task.execute();
	}

	/**
	 * Loads rows for the given item with the online or offline loader, according to runOnline. The
	 * current list is passed in and the result replaces it.
	 */
	private void getThongTinLS(int item) {
		Lichsumuahang lsmh = new Lichsumuahang();
		if (runOnline)
			list = lsmh.getLichsumuahang(info, info.khId, item, list);
		else
			list = lsmh.getLichsumuahang_Offline(this, info, info.khId,
					item, list);
	}

	/**
	 * Dismisses the progress dialog, then renders the rows, or shows the empty-history alert when
	 * list is empty.
	 */
	private Handler uiLsmhCallback = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();

			if (list.size() > 0)
				TaoGiaoDien();
			else
				new AlertDialog.Builder(LichSuMuaHangActivity.this)
						.setIcon(0)
						.setTitle("Thông báo")
						.setPositiveButton("Ok", null)
						.setMessage(
								"Khách hàng bạn chọn không có lịch sử mua hàng nào.")
						.create().show();

		}
	};

	public void TaoGiaoDien() {
		String tor = "";
		try {
			int nLineCnt = list.size();
			for (int i = 0; i < nLineCnt; ++i) {
				Lichsumuahang tb = list.get(i);
				// A row's class is "blue" when its type is "1". Otherwise it is "red" when the
				// monthly amount is the string "0", else "black".
				tor += "<tr class=\"" + (tb.getType().equals("1") ? "blue" : (tb
						.getDoanhsoTrongThang().equals("0") ? "red" : "black"))
						+ "\"> <td>" + TextUtils.htmlEncode(tb.getTenSP() == null ? "null" : tb.getTenSP()) + "</td> <td>"
						+ FormatNumber(Double.parseDouble(tb.getDoanhsoTrongThang()),0) + "</td></tr>";
			}

			// The buffer is sized from available(), and the asset is read into it with one read
			// call.
			InputStream is = this.getAssets().open("BaoCaoLichSuMuaHang.htm");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// Decoded with the platform default charset, which is UTF-8 on Android.
			String myhtml = new String(buffer);

			// The customer name and phone placeholders are blanked. replaceAll treats the first
			// argument as a regex, but these underscores and letters match literally.
			myhtml = myhtml.replaceAll("____TENKHACHHANG____", "");
			myhtml = myhtml.replaceAll("____SODIENTHOAI____", "");
			// replace is literal, so any '$' or '\' in the row text is inserted as is, not read as
			// a group reference.
			myhtml = myhtml.replace("____CONTENT____", tor);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setSupportZoom(true);
			// With a null base URL, the page has no origin for relative links.
			webview.loadDataWithBaseURL(null, myhtml, "text/html", "utf-8",
					null);
		} catch (IOException e) {
			Log.d("CtkmActivity", "TaoGiaoDien: FALSE");
		}
	}

	// Formats with '.' as thousands separator and ',' as decimal separator
	private String FormatNumber(double a, int decimal) {
		int i = 0;
		// With decimal 2 the pattern becomes "#,###,###.00".
		String mauso = "#,###,###";

		if (decimal >= 1)
			mauso += ".";
		for (i = 0; i < decimal; i++)
			mauso += "0";

		// DecimalFormat takes grouping and decimal symbols from the default locale and rounds
		// HALF_EVEN.
		DecimalFormat formatter = new DecimalFormat(mauso);
		String output = formatter.format(a);

		// With ',' grouping and '.' decimal symbols, 1234.5 with decimal 2 formats as "1,234.50".
		// The commas turn into "1.234.50", and the last three characters are split off to give
		// "1.234,50".
		if (a > 999) {
			output = "" + output.replaceAll(",", ".");
			if (decimal > 0)
				output = "" + output.substring(0, output.length() - (decimal + 1))
						+ "," + output.substring(output.length() - decimal);
		} else
			output = "" + output.replaceAll(",", ".");

		// The '#' pattern drops a zero integer part, so 0.5 with decimal 2 formats as ".50". This
		// step turns it into "0.50"; with no decimals there is no such part to fill.
		if (decimal > 0 && output.length() <= decimal + 1)
			output = "0" + output;

		return output;
	}

	/**
	 * Seeds the date-picker fields with today's date. Month is 0-based here, as DatePickerDialog
	 * expects.
	 */
	public void setCurrentDateOnView() {

		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Date shared by both date-picker dialogs. It is separate from thang/nam/ngay, which drive the
	 * spinners.
	 */
	private int year;
	private int month;
	private int day;
	static final int DATE_DIALOG_ID = 9999;
	static final int DATE_DIALOG_ID2 = 9998;

	/**
	 * Both ids build a dialog from the same year, month and day fields.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, datePickerListener, year, month,
					day);
		case DATE_DIALOG_ID2:
			return new DatePickerDialog(this, datePickerListener2, year, month,
					day);
		}
		return null;
	}

	/**
	 * Both listeners write the same three fields, so the date last set in either dialog seeds
	 * both.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
		}
	};

	private DatePickerDialog.OnDateSetListener datePickerListener2 = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
		}
	};

	public void setSearchResource() {
		btnTruoc = (Button) findViewById(R.id.btnTruoc);
		btnSau = (Button) findViewById(R.id.btnSau);
		spinnerNgay = (Spinner) findViewById(R.id.spinnerNgay);

		btnTruoc2 = (Button) findViewById(R.id.btnTruoc2);
		btnSau2 = (Button) findViewById(R.id.btnSau2);
		spinnerNgay2 = (Spinner) findViewById(R.id.spinnerNgay2);

		// Each month button resets the day to 1 and steps the 1-based month with wraparound, then
		// rebuilds the spinner. For example, thang 1 going back becomes 12 and nam drops by one.
		btnTruoc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ngay = 1;
				if (thang <= 1) {
					thang = 12;
					nam -= 1;
				} else {
					thang -= 1;
				}
				khoitaoLich();
			}
		});
		btnSau.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ngay = 1;
				if (thang >= 12) {
					thang = 1;
					nam += 1;
				} else {
					thang += 1;
				}
				khoitaoLich();
			}
		});

		btnTruoc2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ngay2 = 1;
				if (thang2 <= 1) {
					thang2 = 12;
					nam2 -= 1;
				} else {
					thang2 -= 1;
				}
				khoitaoLich2();
			}
		});
		btnSau2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ngay2 = 1;
				if (thang2 >= 12) {
					thang2 = 1;
					nam2 += 1;
				} else {
					thang2 += 1;
				}
				khoitaoLich2();
			}
		});

		// The +1 converts Calendar's 0-based month to the 1-based thang that toNgay prints.
		thang = cal.get(Calendar.MONTH) + 1;
		nam = cal.get(Calendar.YEAR);
		ngay = cal.get(Calendar.DAY_OF_MONTH);
		now = toNgay(ngay, thang, nam);

		thang2 = cal.get(Calendar.MONTH) + 1;
		nam2 = cal.get(Calendar.YEAR);
		ngay2 = cal.get(Calendar.DAY_OF_MONTH);
		// Built from the first spinner's fields. Both sets hold the same values from cal at this
		// point, so now2 equals now.
		now2 = toNgay(ngay, thang, nam);

		// Created only once, so the adapters built later keep pointing at these lists.
		if (ngayArr == null)
			ngayArr = new ArrayList<String>();

		if (ngayArr2 == null)
			ngayArr2 = new ArrayList<String>();

		khoitaoLich();
		khoitaoLich2();
	}

	public void khoitaoLich() {
		Calendar mycal = Calendar.getInstance();
		mycal.set(Calendar.MONTH, thang - 1);
		mycal.set(Calendar.YEAR, nam);
		// The day is set to 1 before asking for the month's maximum. Calendar resolves fields
		// lazily, so keeping today's day could roll the month over: day 31 with February resolves
		// to March, which would then report 31 days.
		mycal.set(Calendar.DAY_OF_MONTH, 1);
		mycal.set(Calendar.DAY_OF_MONTH, mycal.getActualMaximum(Calendar.DAY_OF_MONTH));

		int lastDayOfMonth = mycal.get(Calendar.DAY_OF_MONTH);
		Log.d("Map.khoitaoLich", "lastDayOfMonth = " + lastDayOfMonth);

		// The list is refilled in place with one yyyy-MM-dd string per day, from 1 up to the last
		// day.
		ngayArr.clear();

		for (int i = 1; i < lastDayOfMonth + 1; i++) {
			ngayArr.add(toNgay(i, thang, nam));
		}
		// The adapter and its listener are created on the first call only. Later calls only
		// refresh the shared list.
		if (ngayAa == null) {
			ngayAa = new ArrayAdapter<String>(LichSuMuaHangActivity.this,
					android.R.layout.simple_spinner_item, ngayArr);

			ngayAa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerNgay.setAdapter(ngayAa);
			spinnerNgay
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Keeps ngay and now in step with the picked position, and position 0
							// is day 1. These are the values the search button sends.
							ngay = position + 1;
							now = spinnerNgay.getSelectedItem().toString();
						}

						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
		} else {
			ngayAa.notifyDataSetChanged();
			spinnerNgay.setAdapter(ngayAa);
		}

		// Keeps the chosen day if the new month has it, or falls back to the first entry. The
		// month buttons set ngay to 1, so after one of them the 1st is selected.
		if (ngay >= 1 && ngay <= lastDayOfMonth)
			spinnerNgay.setSelection(ngay - 1);
		else
			spinnerNgay.setSelection(0);
	}

	/**
	 * Same steps as khoitaoLich, applied to thang2, nam2, ngay2, ngayArr2 and spinnerNgay2, which
	 * feed now2.
	 */
	public void khoitaoLich2() {
		Calendar mycal = Calendar.getInstance();
		mycal.set(Calendar.MONTH, thang2 - 1);
		mycal.set(Calendar.YEAR, nam2);
		mycal.set(Calendar.DAY_OF_MONTH, 1);
		mycal.set(Calendar.DAY_OF_MONTH,
				mycal.getActualMaximum(Calendar.DAY_OF_MONTH));

		int lastDayOfMonth = mycal.get(Calendar.DAY_OF_MONTH);
		Log.d("Map.khoitaoLich", "lastDayOfMonth = " + lastDayOfMonth);

		ngayArr2.clear();

		for (int i = 1; i < lastDayOfMonth + 1; i++) {
			ngayArr2.add(toNgay(i, thang2, nam2));
		}
		if (ngayAa2 == null) {
			ngayAa2 = new ArrayAdapter<String>(LichSuMuaHangActivity.this,
					android.R.layout.simple_spinner_item, ngayArr2);

			ngayAa2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerNgay2.setAdapter(ngayAa2);
			spinnerNgay2
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							ngay2 = position + 1;
							now2 = spinnerNgay2.getSelectedItem().toString();
						}

						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
		} else {
			ngayAa2.notifyDataSetChanged();
			spinnerNgay2.setAdapter(ngayAa2);
		}

		if (ngay2 >= 1 && ngay2 <= lastDayOfMonth)
			spinnerNgay2.setSelection(ngay2 - 1);
		else
			spinnerNgay2.setSelection(0);
	}

	// Builds a yyyy-MM-dd date string
	public String toNgay(int day, int thang, int nam) {
		// Day and month are zero-padded to two digits, and the year is printed unpadded. For
		// example, toNgay(5, 3, nam) gives nam + "-03-05".
		String ngaystring = "";
		if (day > 9)
			ngaystring = "" + day;
		else
			ngaystring = "0" + day;

		String year = "" + nam;

		String month = "";
		if (thang > 9)
			month = "" + thang;
		else
			month = "0" + thang;

		return year + "-" + month + "-" + ngaystring;
	}

	/**
	 * Spinner adapter over a fixed String array. The item id is the position.
	 */
	public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
		private final Context activity;
		private String[] items;

		public CustomSpinnerAdapter(Context context, String[] _items) {
			this.items = _items;
			this.activity = context;
		}

		public int getCount() {
			return items.length;
		}

		public Object getItem(int position) {
			return items[position];
		}

		public long getItemId(int position) {
			return position;
		}

		// Hiện dưới khi bấm
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// A new TextView is built on every call, and convertView is not reused. Dropdown rows
			// use black 18sp text, centred vertically.
			TextView txt = new TextView(LichSuMuaHangActivity.this);
			txt.setPadding(16, 16, 16, 16);
			txt.setTextSize(18);
			txt.setGravity(Gravity.CENTER_VERTICAL);
			txt.setText(items[position]);
			txt.setTextColor(Color.parseColor("#000000"));

			return txt;
		}

		// Hiện lên
		public View getView(int position, View convertView, ViewGroup parent) {
			// The collapsed view shows centred black 16sp text with the ic_down drawable on its
			// right.
			TextView txt = new TextView(LichSuMuaHangActivity.this);
			txt.setGravity(Gravity.CENTER);
			txt.setPadding(16, 16, 16, 16);
			txt.setTextSize(16);
			txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);

			txt.setText(items[position]);
			txt.setTextColor(Color.parseColor("#000000"));

			return txt;
		}
	}
}
