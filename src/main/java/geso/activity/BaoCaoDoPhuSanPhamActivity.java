/*
 * Shows product coverage for a date range in a WebView. onCreate sets both dates to today and runs
 * the first query right away; the search button reruns it with whatever dates the fields show.
 * Each query runs on a worker thread, stores its rows in list, and signals uiCallback. The handler
 * closes the progress dialog and builds the page from an asset template.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;
import geso.model.BaoCaoDoanhSo;
import geso.model.Model;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

/**
 * Product coverage ("Độ phủ sản phẩm"): for the from/to dates, one row per SKU from Dophu_GetDophu
 * with its customers, quantity and sales, and the totals of the first row.
 */
public class BaoCaoDoPhuSanPhamActivity extends RootActivity
{
	WebView webview = null;
	Button backBtn, btnSearch;
	TextView tvDate, tvDate2;
	/**
	 * Filled by the worker thread and read by TaoGiaoDien only after the handler message arrives.
	 */
	List<BaoCaoDoanhSo> list;

	/**
	 * Every message means a query has finished, so the message code is not examined.
	 */
	private Handler uiCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			closeDialog();
			TaoGiaoDien();
		}
	};

	/**
	 * Writes the yyyy-MM-dd form that chonNgay later splits. A single-digit day or month gets a
	 * leading zero.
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
		setContentView(R.layout.baocaodophu);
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

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TaiThongTin();
			}
		});
		// The report loads once when the screen opens, using today for both ends of the range.
		TaiThongTin();
	}

	/** Opens a date picker on the yyyy-MM-dd date the text view shows and writes the pick back. */
	private void chonNgay(final TextView tv)
	{
		// The split relies on yyyy-MM-dd. The picker month is 0-based, hence the -1 here and the
		// +1 when writing back.
		String[] ngay = tv.getText().toString().split("-");
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{
			public void onDateSet(DatePicker view, int year, int month, int day)
			{
				tv.setText(toNgay(day, month + 1, year));
			}
		}, Integer.parseInt(ngay[0]), Integer.parseInt(ngay[1]) - 1, Integer.parseInt(ngay[2])).show();
	}

	private void TaiThongTin()
	{
		// The dates are read on the UI thread before the thread starts, so the worker never
		// touches views.
		final String tungay = tvDate.getText().toString();
		final String denngay = tvDate2.getText().toString();
		showDialog("Xử lý...", "Đang tải báo cáo độ phủ, vui lòng đợi...");
		new Thread()
		{
			public void run()
			{
				list = BaoCaoDoanhSo.BaoCao_DoPhuSanPham(info, tungay, denngay, "");
				uiCallback.sendEmptyMessage(0);
			}
		}.start();
	}

	public void TaoGiaoDien()
	{
		try
		{
			// With no rows the empty-report template is selected and shown as it is.
			InputStream is = getAssets().open(list.size() > 0 ? "BaoCaoDoPhuSanPham.htm" : "BaoCaoRong.htm");
			byte[] b = new byte[is.available()];
			is.read(b);
			is.close();
			String html = new String(b);

			String rows = "";
			for (BaoCaoDoanhSo bc : list)
			{
				// The text columns (product, customer, point) are HTML-escaped. Quantity uses
				// Model.df, while customer count and sales use Model.dfInt.
				rows += "<tr><td>" + bc.spRow + "</td>"
						+ "<td style=\"text-align:left;\">" + TextUtils.htmlEncode(bc.tensp) + "</td>"
						+ "<td style=\"text-align:left;\">" + TextUtils.htmlEncode(bc.khTen) + "</td>"
						+ "<td>" + Model.dfInt.format(bc.sokh) + "</td>"
						+ "<td>" + Model.df.format(bc.soluong) + "</td>"
						+ "<td>" + Model.dfInt.format(bc.doanhso) + "</td>"
						+ "<td>" + TextUtils.htmlEncode(bc.diemKH) + "</td></tr>";
			}
			if (list.size() > 0)
			{
				// The label spans the first four columns so that the quantity and sales totals
				// line up under their own columns. The last column is left blank.
				String tong = "<tr style=\"font-weight:bold;\"><td colspan=\"4\">Tổng cộng</td>"
						+ "<td>" + Model.df.format(list.get(0).slTong) + "</td>"
						+ "<td>" + Model.dfInt.format(list.get(0).tongcong) + "</td><td></td></tr>";
				html = html.replace("____CONTENT____", rows).replace("____TONGTIEN____", tong);
			}

			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setSupportZoom(true);
			webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}
		catch (IOException e)
		{
			Log.d("BaoCaoDoPhuSanPham", "TaoGiaoDien: Exception Message = " + e.getMessage());
		}
	}
}
