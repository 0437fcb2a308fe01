/*
 * Shows a customer debt report in a WebView. onCreate sets both date fields to today and loads the
 * customer list on a worker thread. Message 0 on uiCallback fills the spinner and runs a first
 * query at once; message 1 renders the result. Each query reads the two dates and the chosen
 * customer id when it starts, fetches rows off the UI thread into list, and hands rendering back
 * to the UI thread through the same handler. The page is an asset template whose placeholders are
 * replaced with the row and total markup.
 */
package geso.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;
import geso.model.BaoCaoDoanhSo;
import geso.model.KhachHang;
import geso.model.Model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Customer debt report: the customers come from KhachHangList_XemBCCongNo ("Chọn khách hàng"
 * first, meaning all); for the from/to dates each customer's sales, collected, monthly discount
 * and debt from BaoCao_CongNoKhachHang, with the totals.
 */
public class BaoCaoCongNoKhachHangActivity extends RootActivity
{
	WebView webview = null;
	Button backBtn, btnSearch;
	TextView tvDate, tvDate2;
	Spinner spinnerKH;
	/**
	 * Stays empty until the spinner reports a selection.
	 */
	String khId = "";
	List<KhachHang> khList = new ArrayList<KhachHang>();
	/**
	 * Written by the worker thread in TaiThongTin and read on the UI thread only after message 1
	 * arrives, so TaoGiaoDien sees the finished list.
	 */
	List<BaoCaoDoanhSo> list;

	/**
	 * Runs on the thread that created the activity. Message 0 means the customer list has loaded,
	 * and any other value means a report query has finished. The progress dialog is closed first
	 * in both cases.
	 */
	private Handler uiCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			closeDialog();
			if (msg.what == 0)
			{
				VeKhachHang();
				TaiThongTin();
			}
			else
				TaoGiaoDien();
		}
	};

	/**
	 * Builds yyyy-MM-dd and pads day and month to two digits: a day of 5 becomes 05, while 12
	 * stays 12. The year is written as given.
	 */
	public String toNgay(int ngay, int thang, int nam)
	{
		String d = ngay > 9 ? ngay + "" : "0" + ngay;
		String m = thang > 9 ? thang + "" : "0" + thang;
		return nam + "-" + m + "-" + d;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baocaocongno);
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

		Calendar c = Calendar.getInstance();
		// Calendar months start at 0, hence the +1 before formatting.
		String homnay = toNgay(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvDate2 = (TextView) findViewById(R.id.tvDate2);
		tvDate.setText(homnay);
		tvDate2.setText(homnay);
		tvDate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				chonNgay(tvDate);
			}
		});
		tvDate2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				chonNgay(tvDate2);
			}
		});

		spinnerKH = (Spinner) findViewById(R.id.spinnerKH);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TaiThongTin();
			}
		});

		// The customer list is fetched off the UI thread into khList, and the handler gets 0 when
		// it is done.
		showDialog("Xử lý...", "Đang tải danh sách khách hàng, vui lòng đợi...");
		new Thread()
		{
			public void run()
			{
				KhachHang.KhachHangList_XemBCCongNo(info, "", khList);
				uiCallback.sendEmptyMessage(0);
			}
		}.start();
	}

	/** Opens a date picker on the yyyy-MM-dd date the text view shows and writes the pick back. */
	private void chonNgay(final TextView tv)
	{
		// Relies on the yyyy-MM-dd form that toNgay writes. The picker's month is 0-based, so one
		// is subtracted here and added back in onDateSet.
		String[] ngay = tv.getText().toString().split("-");
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{
			public void onDateSet(DatePicker view, int year, int month, int day)
			{
				tv.setText(toNgay(day, month + 1, year));
			}
		}, Integer.parseInt(ngay[0]), Integer.parseInt(ngay[1]) - 1, Integer.parseInt(ngay[2])).show();
	}

	private void VeKhachHang()
	{
		// Spinner positions match khList indexes one to one, which the selection listener relies
		// on to map a position back to a customer id.
		String[] ten = new String[khList.size()];
		for (int i = 0; i < khList.size(); i++)
			ten[i] = khList.get(i).getTenKh();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ten);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerKH.setAdapter(adapter);
		spinnerKH.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
			{
				khId = khList.get(position).getMaKh();
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}

	private void TaiThongTin()
	{
		// The dates and khId are read on the UI thread before the worker starts. The thread never
		// touches views, and a later spinner change cannot alter a query that is already running.
		final String tungay = tvDate.getText().toString();
		final String denngay = tvDate2.getText().toString();
		final String kh = khId;
		showDialog("Xử lý...", "Đang tải công nợ khách hàng, vui lòng đợi...");
		new Thread()
		{
			public void run()
			{
				// The session's distributor id is sent along with the dates and the customer id.
				list = BaoCaoDoanhSo.getCongNo(info, tungay, denngay, info.nppId, kh);
				uiCallback.sendEmptyMessage(1);
			}
		}.start();
	}

	public void TaoGiaoDien()
	{
		try
		{
			// An empty result picks the empty-report template, which is then shown with no
			// placeholder replacement.
			InputStream is = getAssets().open(list.size() > 0 ? "BaoCaoCongNoKhachHang.htm" : "BaoCaoRong.htm");
			// The whole asset is read in one call sized by available(). The bytes are decoded with
			// the platform default charset.
			byte[] b = new byte[is.available()];
			is.read(b);
			is.close();
			String html = new String(b);

			String rows = "";
			for (BaoCaoDoanhSo bc : list)
			{
				// Customer names are HTML-escaped before insertion, and amounts are formatted with
				// Model.dfInt.
				rows += "<tr><td style=\"text-align:left;\">" + TextUtils.htmlEncode(bc.khTen) + "</td>"
						+ "<td>" + Model.dfInt.format(bc.doanhso) + "</td>"
						+ "<td>" + Model.dfInt.format(bc.thutien) + "</td>"
						+ "<td>" + Model.dfInt.format(bc.ckthang) + "</td>"
						+ "<td>" + Model.dfInt.format(bc.congno) + "</td></tr>";
			}
			if (list.size() > 0)
			{
				// The totals are read from the first row only.
				BaoCaoDoanhSo t = list.get(0);
				String tong = "<tr style=\"font-weight:bold;\"><td>Tổng cộng</td>"
						+ "<td>" + Model.dfInt.format(t.tongcong) + "</td>"
						+ "<td>" + Model.dfInt.format(t.tongthutien) + "</td>"
						+ "<td>" + Model.dfInt.format(t.tongckthang) + "</td>"
						+ "<td>" + Model.dfInt.format(t.tongcongno) + "</td></tr>";
				// ____CONTENT____ takes the body rows and ____TONGTIEN____ takes the footer row.
				html = html.replace("____CONTENT____", rows).replace("____TONGTIEN____", tong);
			}

			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setSupportZoom(true);
			// No base URL is given, so the page is loaded as inline UTF-8 data.
			webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}
		catch (IOException e)
		{
			Log.d("BaoCaoCongNoKhachHang", "TaoGiaoDien: Exception Message = " + e.getMessage());
		}
	}
}
