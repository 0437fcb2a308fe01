/*
 * Android screen that shows an order-detail report for a date range and an optional customer,
 * drawn as an HTML table in a WebView. onCreate builds two month/day spinners that set now and
 * now2 and starts an async load of the customer list into the autocomplete field, which sets khId.
 * It then calls TaiThongTin, which runs getThongTin on a worker thread to fill list and signals
 * uiLsmhCallback. That handler either renders rows through TaoGiaoDien or loads an empty-report
 * asset. The static khList and myListKH are shared across instances and must stay index-aligned.
 */
package geso.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;
import geso.model.BaoCaoDoanhSo;
import geso.model.FilterWithSpaceAdapter;
import geso.model.KhachHang;
import geso.model.Model;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BaoCaoChiTietDonHangActivity extends RootActivity
{
	Button backBtn;
	Button btnSearch = null;
	WebView webview = null;
	AutoCompleteTextView autoKH = null;
	/**
	 * Parsed customers, in the same order as the display strings in myListKH; onItemClick reads
	 * this list at the index found in myListKH.
	 */
	public static List<KhachHang> khList = new ArrayList<KhachHang>();

	ImageButton btnRemoveSanPham = null;
	public static List<String> myListKH = new ArrayList<String>();

	/**
	 * Customer code chosen in the autocomplete, or empty when none is chosen; it is passed as the
	 * last argument of the online report call.
	 */
	String khId = "";
	Spinner spinnerNgay = null;
	Button btnTruoc = null, btnSau = null;
	Spinner spinnerNgay2 = null;
	Button btnTruoc2 = null, btnSau2 = null;

	Calendar cal = Calendar.getInstance();
	ArrayAdapter<String> ngayAa = null;
	List<String> ngayArr = null;
	ArrayAdapter<String> ngayAa2 = null;
	List<String> ngayArr2 = null;

	// Mac dinh khi ngay,thang,nam
	int ngay = 0;
	/**
	 * thang and thang2 are 1-based (1–12), unlike Calendar.MONTH; ngay and nam are the start
	 * date's day and year, and the *2 fields hold the same for the end date.
	 */
	int thang = 0;
	int nam = 0;
	int ngay2 = 0;
	int thang2 = 0;
	int nam2 = 0;
	/**
	 * Start and end dates as yyyy-MM-dd strings, set from the spinner selections; the search
	 * button passes them as tungay and denngay.
	 */
	String now = "";
	String now2 = "";

	/**
	 * Pads day and month to two digits but not the year, e.g. toNgay(5, 3, 2020) gives
	 * "2020-03-05".
	 */
	public String toNgay(int ngay, int thang, int nam)
	{
		String d = ngay > 9 ? ngay + "" : "0" + ngay;
		String m = thang > 9 ? thang + "" : "0" + thang;
		String y = nam + "";
		return y + "-" + m + "-" + d;
	}

	/**
	 * Assigned on the worker thread by getThongTin and read on the UI thread after the handler
	 * message arrives; each search replaces it.
	 */
	List<BaoCaoDoanhSo> list;

	/**
	 * String.valueOf turns null into "null", and htmlEncode escapes markup characters so names and
	 * values cannot break the table HTML.
	 */
	private static String htmlText(Object value)
	{
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baocaochitietdonhang);

		webview = (WebView) findViewById(R.id.webview);

		backBtn = (Button) findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				finish();
			}
		});

		/********* xac dinh kich thuoc man hinh ***********/
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		khId = "";

		// setSearchResource must run before the TaiThongTin call at the end of onCreate, because
		// it sets now and now2.
		setCurrentDateOnView();
		setSearchResource();

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TaiThongTin(now, now2);
			}
		});

		autoKH = (AutoCompleteTextView) findViewById(R.id.autoKH);

		TaiThongTinKhachHang_TheoTuyen("");

		autoKH.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// The selected text is mapped back to its index in myListKH; text not found falls
				// back to index 0, so khId becomes the first customer's code.
				String selection = (String) parent.getItemAtPosition(position);

				int pos = myListKH.indexOf(selection);

				if (pos < 0)
					pos = 0;

				khId = khList.get(pos).getMaKh();

				Log.d("Mainactivity", "Position " + pos);

				Log.d("Mainactivity", "selection " + selection);
			}

		});

		btnRemoveSanPham = (ImageButton) findViewById(R.id.btnRemoveSanPham);
		btnRemoveSanPham.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// khId goes back to empty, and the field is left holding one space with the cursor
				// after it rather than staying blank.
				khId = "";
				autoKH.setText("");
				autoKH.requestFocus();
				autoKH.setText(" ");
				autoKH.setSelection(autoKH.getText().length());
			}

		});

		TaiThongTin(now, now2);
	}

	/**
	 * The progress dialog opens here, and uiLsmhCallback closes it; the worker thread only loads
	 * data and never touches views.
	 */
	private void TaiThongTin(final String tungay, final String denngay)
	{

		showDialog("Xử lý...", "Đang tải thông tin lịch sử mua hàng, vui lòng đợi...");

		Thread loadThread = new Thread()
		{
			public void run()
			{
				getThongTin(tungay, denngay);
				// The message is sent only after getThongTin has assigned list, so the handler
				// sees the new result.
				uiLsmhCallback.sendEmptyMessage(0);
			}
		};

		loadThread.start();

	}

	private void getThongTin(String tuNgay, String denNgay)
	{
		// Online mode queries by date range and khId; offline mode reads local data and takes
		// neither the dates nor the customer.
		if (info.runOnline == true)
		{
			list = BaoCaoDoanhSo.BaoCao_ChiTietDonHang(info, tuNgay, denNgay, "", khId);
		}
		else
		{
			list = BaoCaoDoanhSo.get_Offline(this, info);
		}

	}

	/**
	 * Created in a field initializer during construction on the main thread, so handleMessage runs
	 * there and may update the WebView.
	 */
	private Handler uiLsmhCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			closeDialog();

			if (list.size() > 0)
			{
				TaoGiaoDien();
			}
			else
			{
				try
				{
					InputStream is = getAssets().open("BaoCaoRong.htm");

					int size = is.available();
					byte[] buffer = new byte[size];
					is.read(buffer);
					is.close();
					String strEn = new String(buffer);

					webview.getSettings().setJavaScriptEnabled(true);
					webview.getSettings().setSupportZoom(true);
					webview.loadDataWithBaseURL(null, strEn, "text/html", "utf-8", null);
				}
				catch (Exception e)
				{
					Log.d("Chitietdonhang", "BaoCaoRong.htm: Exception Message = " + e.getMessage());
				}
			}
		}
	};

	/**
	 * Walks list in order and emits a date header when the date changes, then a customer header
	 * when the customer changes or a new date starts, then one product row. For rows
	 * (d1,A),(d1,A),(d1,B),(d2,B) the output is: d1, A, item, item, B, item, d2, B, item. The
	 * input must be sorted by date then customer, or headers repeat.
	 */
	public void TaoGiaoDien()
	{
		String content = "";
		String ngay = "";
		String tenKH = "";
		boolean isNewNgay = false;

		try
		{
			for (int i = 0; i < list.size(); i++)
			{
				String tenKH_moi = list.get(i).khTen;
				String ngay_moi = list.get(i).ngay;

				if(!ngay.equals(ngay_moi))
				{
					content = content + "<tr style=\"font-weight:bolder;background:#99CCFF;\"> "
							+ "<td colspan=\"4\">" + htmlText(ngay_moi) + "</td>"
							+ "</tr>";
					ngay = ngay_moi;
					// This flag forces a customer header under each new date, even when the
					// customer matches the last row of the previous date.
					isNewNgay = true;
				}
				if(isNewNgay || !tenKH.equals(tenKH_moi))
				{
					// Customer totals come from the first row of the group, so each row of a group
					// is expected to carry the same tongKH and tongDiemNe.
					content = content + "<tr style=\"font-weight:bolder;background:#FFFFCC;\"> " 
							+ "<td colspan=\"2\">" + htmlText(list.get(i).khTen) + "</td>"
							+ " <td  style=\"color:blue;\">" + Model.dfInt.format( list.get(i).tongKH ) + "</td>"
							+ " <td  style=\"color:blue;\">" + htmlText(list.get(i).tongDiemNe) + "</td>"
							+ "</tr>";
					tenKH = tenKH_moi;
					isNewNgay = false;
				}

				// soluong is tested first, so a row with zero quantity and zero sales gets the red
				// style, with sales and points shown and the quantity cell blank; zero sales alone
				// shows only the quantity.
				if(list.get(i).soluong == 0)
				{
					content = content + "<tr> <td style=\"color:red;\"  >" + htmlText(list.get(i).tensp) + "</td>"
							+ " <td style=\"color:red;\" ></td>"
							+ " <td style=\"color:red;\" >" + Model.dfInt.format( list.get(i).doanhso) + "</td>"
							+ " <td style=\"color:red;\"  >" + htmlText(list.get(i).diemKH) + "</td>"
							+ "</tr>";
				}
				else if(list.get(i).doanhso == 0)
				{
					content = content + "<tr> <td style=\"color:#330033;\"  >" + htmlText(list.get(i).tensp) + "</td>"
							+ " <td style=\"color:#330033;\" >" + Model.df.format(list.get(i).soluong) + "</td>"
							+ " <td style=\"color:#330033;\" ></td>"
							+ " <td style=\"color:#330033;\" ></td>"
							+ "</tr>";
				}
				else
				{
					content = content + "<tr> <td  >" + htmlText(list.get(i).tensp) + "</td>"
							+ " <td  >" + Model.df.format(list.get(i).soluong) + "</td>"
							+ " <td  >" + Model.dfInt.format( list.get(i).doanhso) + "</td>"
							+ " <td  >" + htmlText(list.get(i).diemKH) + "</td>"
							+ "</tr>";
				}
			}
			
			// The template holds the ____CONTENT____ placeholder that receives the generated rows.
			InputStream is = getAssets().open("BaoCaoChiTietDH.htm");
			
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String strEn = new String(buffer);
			// replace inserts content as literal text. Any '$' or '\' in content is kept as
			// it is.
			strEn = strEn.replace("____CONTENT____", content );
			
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setSupportZoom(true);
			webview.loadDataWithBaseURL(null, strEn, "text/html", "utf-8", null);
		}
		catch (IOException e) { Log.d("DoanhSo", "Message = " + e.getMessage()); }

	}


	/**
	 * Entry 0 shows only the name; each later entry is "name -- phone -- code", prefixed by " (*)"
	 * when davt is not "0" and by a space otherwise. An empty phone becomes a space, e.g. name An,
	 * phone empty, code K1, davt "0" gives " An --   -- K1".
	 */
	public void TaiThongTinKhachHang_TheoTuyen_autocomplete()
	{
		String[] khArr = new String[khList.size()];
		Log.d("vvvvvvv", "dddddddd");
		KhachHang tbh;
		for (int i = 0; i < khList.size(); i++)
		{
			tbh = khList.get(i);
			if (i > 0)
			{

				if (tbh.davt.equals("0"))

					khArr[i] = " " + tbh.getTenKh() + " -- "
							+ (tbh.getSodienthoai().equals("") ? " " : tbh.getSodienthoai()) + " -- " + tbh.getMaKh();
				else
					khArr[i] = " (*)" + tbh.getTenKh() + " -- "
							+ (tbh.getSodienthoai().equals("") ? " " : tbh.getSodienthoai()) + " -- " + tbh.getMaKh();
			}
			else
			{
				khArr[i] = tbh.getTenKh();
			}
		}

		// myListKH is replaced by a new list in khArr order, keeping its indices matched to khList
		// for onItemClick.
		Collections.addAll(BaoCaoChiTietDonHangActivity.myListKH = new ArrayList<String>(), khArr);
		FilterWithSpaceAdapter<String> MyAA = new FilterWithSpaceAdapter<String>(this, R.layout.option_dropdown, khArr);
		autoKH.setTextSize(16);
		autoKH.setAdapter(MyAA);
		// A threshold of 100 keeps setText from opening the dropdown for the initial text;
		// resetting it to 1 lets one typed character start filtering.
		autoKH.setThreshold(100);

		// Shows entry 0 as the initial text without changing khId.
		autoKH.setText(BaoCaoChiTietDonHangActivity.myListKH.get(0));
		autoKH.setSelection(autoKH.getText().length());

		autoKH.setThreshold(1);
	}

	/**
	 * Requests the customer list for this salesperson, distributor and route through MyAsyncTask.
	 * On success a non-empty parse fills khList and the autocomplete, an empty or null parse shows
	 * a message, and a failed call does nothing.
	 */
	private void TaiThongTinKhachHang_TheoTuyen(String tbhId)
	{
		Map<String, Object> params = new LinkedHashMap<String, Object>();

		params.put("ddkdId", info.ddkdId);
		params.put("tbhId", tbhId);
		params.put("nppId", info.nppId);

		MyAsyncTask task = new MyAsyncTask(info, params, "getKhachHangList", true, this);
		task.setOnResultsListener(new GetResponse()
		{

			@Override
			public void getData(String data, boolean success)
			{
				Log.d("Response", "----------" + data);

				if (success)
				{
					BaoCaoChiTietDonHangActivity.khList = KhachHang.getKhList(data);

					if (BaoCaoChiTietDonHangActivity.khList != null && BaoCaoChiTietDonHangActivity.khList.size() > 0)
					{
						TaiThongTinKhachHang_TheoTuyen_autocomplete();
					}
					else
					{
						ThongBao("Thông Báo", "Không thể tải thông tin khách hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
					}
				}

			}
		});

		task.execute();

	}

	/**
	 * Wires the two date text views to their dialogs and shows today's date in both; month + 1
	 * converts Calendar's zero-based month.
	 */
	public void setCurrentDateOnView()
	{

		tvDisplayDate = (TextView) findViewById(R.id.tvDate);
		tvDisplayDate2 = (TextView) findViewById(R.id.tvDate2);

		tvDisplayDate.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showDialog(DATE_DIALOG_ID);
			}
		});

		tvDisplayDate2.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showDialog(DATE_DIALOG_ID2);
			}
		});

		dpResult = (DatePicker) findViewById(R.id.dpResult);

		// get the current date
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		// set current date into textview
		tvDisplayDate.setText(toNgay(day, month + 1, year));
		tvDisplayDate2.setText(toNgay(day, month + 1, year));

		dpResult.init(year, month, day, null);
	}

	/**
	 * Both listeners write the shared year, month and day fields and update only their text view
	 * and dpResult; they do not change now or now2.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener()
	{

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay)
		{
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			// set selected date into textview
			tvDisplayDate.setText(toNgay(day, month + 1, year));

			// set selected date into datepicker also
			dpResult.init(year, month, day, null);

		}
	};
	private DatePickerDialog.OnDateSetListener datePickerListener2 = new DatePickerDialog.OnDateSetListener()
	{

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay)
		{
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			// set selected date into textview
			tvDisplayDate2.setText(toNgay(day, month + 1, year));

			// set selected date into datepicker also
			dpResult.init(year, month, day, null);

		}
	};
	private TextView tvDisplayDate;
	private TextView tvDisplayDate2;
	private DatePicker dpResult;

	private int year;
	private int month;
	private int day;

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 9999;
	static final int DATE_DIALOG_ID2 = 9998;

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
		case DATE_DIALOG_ID:
			// set date picker as current date
			return new DatePickerDialog(this, datePickerListener, year, month, day);

		case DATE_DIALOG_ID2:
			// set date picker as current date
			return new DatePickerDialog(this, datePickerListener2, year, month, day);
		}
		// Any other id yields no dialog.
		return null;
	}

	/**
	 * Previous and next buttons step a spinner's month, reset its day to 1 and rebuild its day
	 * list. Both ranges start at today, and the day lists are created here before the first
	 * khoitaoLich calls.
	 */
	public void setSearchResource()
	{

		btnTruoc = (Button) findViewById(R.id.btnTruoc);
		btnSau = (Button) findViewById(R.id.btnSau);
		spinnerNgay = (Spinner) findViewById(R.id.spinnerNgay);

		btnTruoc2 = (Button) findViewById(R.id.btnTruoc2);
		btnSau2 = (Button) findViewById(R.id.btnSau2);
		spinnerNgay2 = (Spinner) findViewById(R.id.spinnerNgay2);

		btnTruoc.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Month step with year wrap, e.g. thang 1, nam 2020 becomes thang 12, nam 2019.
				ngay = 1;
				if (thang <= 1)
				{
					thang = 12;
					nam--;
				}
				else
				{
					thang--;
				}
				khoitaoLich();
			}
		});

		btnSau.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ngay = 1;
				if (thang >= 12)
				{
					thang = 1;
					nam++;
				}
				else
				{
					thang++;
				}
				khoitaoLich();
			}
		});

		btnTruoc2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ngay2 = 1;
				if (thang2 <= 1)
				{
					thang2 = 12;
					nam2--;
				}
				else
				{
					thang2--;
				}
				khoitaoLich2();
			}
		});

		btnSau2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ngay2 = 1;
				if (thang2 >= 12)
				{
					thang2 = 1;
					nam2++;
				}
				else
				{
					thang2++;
				}
				khoitaoLich2();
			}
		});

		// Calendar.MONTH is zero-based, so 1 is added to keep thang in 1–12.
		thang = cal.get(Calendar.MONTH) + 1;
		nam = cal.get(Calendar.YEAR);
		ngay = cal.get(Calendar.DAY_OF_MONTH);
		
		now = toNgay(ngay, thang, nam);
		
		thang2 = cal.get(Calendar.MONTH) + 1;
		nam2 = cal.get(Calendar.YEAR);
		ngay2 = cal.get(Calendar.DAY_OF_MONTH);
		
		now2 = toNgay(ngay, thang, nam);

		if (ngayArr == null)
			ngayArr = new ArrayList<String>();
		if (ngayArr2 == null)
			ngayArr2 = new ArrayList<String>();

		khoitaoLich();
		khoitaoLich2();
	}

	/**
	 * Lists every date of month thang/nam in ngayArr, e.g. 29 entries for February of a leap year,
	 * then selects the current day.
	 */
	public void khoitaoLich()
	{

		Calendar mycal = Calendar.getInstance();
		mycal.set(Calendar.MONTH, thang - 1);
		mycal.set(Calendar.YEAR, nam);
		// The day is set to 1 before asking for the month's maximum, so a current day such as the
		// 31st does not roll a shorter month into the next one.
		mycal.set(Calendar.DAY_OF_MONTH, 1);

		// Set the day date to maximum day in the month
		mycal.set(Calendar.DATE, mycal.getActualMaximum(Calendar.DATE));
		int lastDayOfMonth = mycal.get(Calendar.DAY_OF_MONTH);

		Log.d("Map.khoitaoLich", "lastDayOfMonth = " + lastDayOfMonth);

		ngayArr.clear();
		for (int i = 1; i < lastDayOfMonth + 1; i++)
			ngayArr.add(toNgay(i, thang, nam));

		// The adapter and listener are created once over the same ngayArr; later calls refill that
		// list and notify the adapter.
		if (ngayAa == null)
		{

			ngayAa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ngayArr);
			ngayAa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerNgay.setAdapter(ngayAa);

			spinnerNgay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					// Index 0 is day 1, so position + 1 is the day number; now takes the chosen
					// yyyy-MM-dd text.
					ngay = position + 1;
					now = spinnerNgay.getSelectedItem().toString();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
		}
		else
		{
			ngayAa.notifyDataSetChanged();
			spinnerNgay.setAdapter(ngayAa);
		}

		// A day that does not exist in the month falls back to the first entry; after a month step
		// ngay is already 1.
		if (ngay >= 1 && ngay <= lastDayOfMonth)
			spinnerNgay.setSelection(ngay - 1);
		else
			spinnerNgay.setSelection(0);

	}

	/**
	 * Mirrors khoitaoLich for the end date, using thang2, nam2, ngay2, ngayArr2 and now2.
	 */
	public void khoitaoLich2()
	{

		Calendar mycal = Calendar.getInstance();
		mycal.set(Calendar.MONTH, thang2 - 1);
		mycal.set(Calendar.YEAR, nam2);
		mycal.set(Calendar.DAY_OF_MONTH, 1);

		// Set the day date to maximum day in the month
		mycal.set(Calendar.DATE, mycal.getActualMaximum(Calendar.DATE));
		int lastDayOfMonth = mycal.get(Calendar.DAY_OF_MONTH);

		Log.d("Map.khoitaoLich", "lastDayOfMonth = " + lastDayOfMonth);

		ngayArr2.clear();

		for (int i = 1; i < lastDayOfMonth + 1; i++)
			ngayArr2.add(toNgay(i, thang2, nam2));

		if (ngayAa2 == null)
		{

			ngayAa2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ngayArr2);
			ngayAa2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerNgay2.setAdapter(ngayAa2);

			spinnerNgay2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					ngay2 = position + 1;
					now2 = spinnerNgay2.getSelectedItem().toString();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
		}
		else
		{
			ngayAa2.notifyDataSetChanged();
			spinnerNgay2.setAdapter(ngayAa2);
		}

		if (ngay2 >= 1 && ngay2 <= lastDayOfMonth)
			spinnerNgay2.setSelection(ngay2 - 1);
		else
			spinnerNgay2.setSelection(0);

	}
}
