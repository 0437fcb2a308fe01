/*
 * Shows each customer's quarter sales split by product group in a WebView. onCreate presets the
 * quarter and year from today, wires two spinners that only store the chosen values, and runs the
 * first query; the search button reruns it. The query runs on a worker thread into list, and
 * uiCallback renders it from an asset template. A highlighted customer header is inserted each
 * time the customer name changes.
 */
package geso.activity;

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
import android.widget.Spinner;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;
import geso.model.BaoCaoDoanhSo;
import geso.model.Model;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

/**
 * Sales share by product group in a quarter: for each customer its quarter total, then each
 * group's sales and share, from BaoCao_DoanhSoTyTrongTrongQuy, and the grand total.
 */
public class BaoCaoDoanhSoTyTrongTrongQuyActivity extends RootActivity
{
	WebView webview = null;
	Button backBtn, btnSearch;
	Spinner spinnerQuy, spinnerNam;
	/**
	 * These are starting values only; onCreate overwrites both from the calendar before any query
	 * runs.
	 */
	int quy = 1, nam = 1;
	/**
	 * Written by the worker thread and read by TaoGiaoDien only after the handler message arrives.
	 */
	List<BaoCaoDoanhSo> list;

	private Handler uiCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			closeDialog();
			TaoGiaoDien();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bc_thucdatchitieu);
		((TextView) findViewById(R.id.textTitle)).setText("Doanh số tỷ trọng trong quý");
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
		// Calendar months are 0-based, so integer division by 3 maps months 0–2 to quarter 1 and
		// months 9–11 to quarter 4.
		quy = c.get(Calendar.MONTH) / 3 + 1;
		nam = c.get(Calendar.YEAR);

		String[] quyArr = new String[4];
		for (int i = 0; i < 4; i++)
			quyArr[i] = "Quý " + (i + 1);
		spinnerQuy = (Spinner) findViewById(R.id.spinnerThang1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, quyArr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerQuy.setAdapter(adapter);
		// Positions 0 to 3 stand for quarters 1 to 4, so the current quarter is at position quy -
		// 1.
		spinnerQuy.setSelection(quy - 1);
		spinnerQuy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
			{
				quy = position + 1;
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		// Nine years from next year backwards; position 1 is this year.
		final int namHt = nam;
		String[] namArr = new String[9];
		// Position i holds namHt + 1 - i. With a current year Y, the labels run Y+1, Y, Y-1 and so
		// on down to Y-7.
		for (int i = 0; i < 9; i++)
			namArr[i] = "Năm " + (namHt + 1 - i);
		spinnerNam = (Spinner) findViewById(R.id.spinnerNam1);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, namArr);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerNam.setAdapter(adapter1);
		spinnerNam.setSelection(1);
		spinnerNam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
			{
				// Inverts the label formula: position 0 gives next year, and position 8 gives Y-7.
				nam = namHt + 1 - position;
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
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
		TaiThongTin();
	}

	private void TaiThongTin()
	{
		// Quarter and year are copied to strings before the thread starts, so later spinner
		// changes cannot affect a running query.
		final String q = quy + "", n = nam + "";
		showDialog("Xử lý...", "Đang tải doanh số tỷ trọng, vui lòng đợi...");
		new Thread()
		{
			public void run()
			{
				// The three trailing filter arguments are passed empty.
				list = BaoCaoDoanhSo.getDSTyTrongQuy(info, q, n, "", "", "");
				uiCallback.sendEmptyMessage(0);
			}
		}.start();
	}

	public void TaoGiaoDien()
	{
		try
		{
			// With no rows the empty-report template is selected and shown as it is.
			InputStream is = getAssets().open(list.size() > 0 ? "BaoCaoDoanhSoTyTrongTrongQuy.htm" : "BaoCaoRong.htm");
			byte[] b = new byte[is.available()];
			is.read(b);
			is.close();
			String html = new String(b);

			// Rows come grouped by customer: a customer row with its total, then its groups.
			String rows = "", khTruoc = "";
			for (BaoCaoDoanhSo bc : list)
			{
				// A header is emitted whenever the name differs from the previous row's name. A
				// customer whose rows are not consecutive gets a second header. The first row
				// always differs from the empty starting value.
				if (!khTruoc.equals(bc.khTen))
				{
					// The customer total tongKH is taken from the row that starts the group.
					rows += "<tr style=\"font-weight:bolder;background:#FFFFCC;\"><td style=\"text-align:left;\">"
							+ TextUtils.htmlEncode(bc.khTen) + "</td><td style=\"color:blue;\">"
							+ Model.dfInt.format(bc.tongKH) + "</td><td></td></tr>";
					khTruoc = bc.khTen;
				}
				// Group rows are indented and show the share with Model.df2so followed by a
				// percent sign.
				rows += "<tr><td style=\"text-align:left; padding-left:15px;\">" + TextUtils.htmlEncode(bc.nhomsp) + "</td>"
						+ "<td>" + Model.dfInt.format(bc.doanhso) + "</td>"
						+ "<td>" + Model.df2so.format(bc.phantram) + "%</td></tr>";
			}
			if (list.size() > 0)
			{
				// The grand total is read from the first row only.
				String tong = "<tr style=\"font-weight:bold;\"><td>Tổng cộng</td><td>"
						+ Model.dfInt.format(list.get(0).tongcong) + "</td><td></td></tr>";
				// Both placeholders are replaced only when rows exist.
				html = html.replace("____CONTENT____", rows).replace("____TONGTIEN____", tong);
			}

			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setSupportZoom(true);
			webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}
		catch (IOException e)
		{
			Log.d("BaoCaoDoanhSoTyTrong", "TaoGiaoDien: Exception Message = " + e.getMessage());
		}
	}
}
