/*
 * An Android screen that shows a sales report for one product group (NSP) over a chosen date
 * range, drawn as HTML in a WebView. On start, a background task fetches the group list from a
 * SOAP service. When it finishes, the group spinner is filled, the first group is chosen, and a
 * report for today's date loads straight away. The day, month and year spinners write into the
 * tungay/tuthang/tunam and denngay/denthang/dennam fields. Search turns those fields into date
 * strings and runs a worker thread that fills list, then messages the handler, which renders it on
 * the main thread.
 */
package geso.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.BaoCaoDoanhSo;
import geso.model.Model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class BaoCaoDoanhSoNSPActivity extends RootActivity
{
	ImageView up = null;
	LinearLayout searchLL = null;
	TextView textTitle = null;
	Spinner spinnerTN = null;
	Spinner spinnerTT = null;
	Spinner spinnerTNam = null;

	Spinner spinnerDN = null;
	Spinner spinnerDT = null;
	Spinner spinnerDNam = null;
	Button btnSearch = null;
	int thang = 0;
	/**
	 * Day, month and year are all 1-based calendar values; onCreate overwrites these defaults with
	 * today's date before any spinner is built.
	 */
	int tungay = 1;
	int denngay = 1;
	int tuthang = 1;
	int denthang = 1;
	int tunam = 1;
	int dennam = 1;
	Button backBtn;
	WebView webview = null;

	//spinnerNSP
	Spinner spinnerNSP = null;
	/**
	 * Stays empty until a group is picked or the groups finish loading; the search button refuses
	 * to run while it is empty or blank.
	 */
	public String nspId = "";

	/**
	 * Written by the worker thread in getThongTin and read by the handler only after that thread
	 * sends its message, so it is null until the first load completes.
	 */
	List<BaoCaoDoanhSo> list;

	/**
	 * Built during activity construction, so handleMessage runs on the main thread and may touch
	 * views; it closes the progress dialog, then either renders the rows or shows the empty-report
	 * asset.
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

			} else
			{
				try
				{
					InputStream is = getAssets().open("BaoCaoRong.htm");
					// The whole asset is read in one call, sized by available(), and decoded with
					// the platform default charset.
					byte[] b = new byte[is.available()];
					is.read(b);
					is.close();
					String htmlString = new String(b);
					webview.getSettings().setJavaScriptEnabled(true);
					webview.getSettings().setSupportZoom(true);
					webview.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
				} catch (Exception e)
				{
					Log.d("Chitietdonhang", "BaoCaoRong.htm: Exception Message = " + e.getMessage());
				}
			}

		}
	};

	/**
	 * Rebuilds the from-day list to match the month's length, passing year before month to
	 * Songaytrongthang. The previous day is kept if it still fits, otherwise the selection falls
	 * to day 1; e.g. day 31 with a 30-day month resets to index 0, and the listener then records
	 * tungay = 1.
	 */
	public void SetTuNgayData(int thang, int nam)
	{
		int n = Model.Songaytrongthang(nam, thang);
		String[] mang = new String[n];
		for (int i = 0; i < mang.length; i++)
		{
			mang[i] = "Từ Ngày " + (i + 1);
		}

		// The adapter to fill the spinner with values
		ArrayAdapter<String> adp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mang);
		adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTN.setAdapter(adp);

		if (tungay <= n)
			spinnerTN.setSelection(tungay - 1);
		else
			spinnerTN.setSelection(0);
		spinnerTN.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				tungay = position + 1;
			}

			public void onNothingSelected(AdapterView<?> parent)
			{

			}

		});
	}

	/**
	 * Mirror of SetTuNgayData for the end day, with the same clamping to day 1 when the old day no
	 * longer fits the month.
	 */
	public void SetDenNgayData(int thang, int nam)
	{

		int n = Model.Songaytrongthang(nam, thang);
		String[] mang = new String[n];
		for (int i = 0; i < mang.length; i++)
		{
			mang[i] = "Đến Ngày " + (i + 1);
		}

		// The adapter to fill the spinner with values
		ArrayAdapter<String> adp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mang);
		adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDN.setAdapter(adp);

		if (denngay <= n)
			spinnerDN.setSelection(denngay - 1);
		else
			spinnerDN.setSelection(0);

		spinnerDN.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				denngay = position + 1;
			}

			public void onNothingSelected(AdapterView<?> parent)
			{

			}

		});
	}

	/**
	 * Zero-pads day and month to two digits and joins them year first with dashes; e.g. day 5,
	 * month 3 give a string ending in "-03-05".
	 */
	public String toNgay(int tungay, int tuthang, int tunam)
	{
		String ngay = (tungay > 9) ? tungay + "" : "0" + tungay;
		String thang = (tuthang > 9) ? tuthang + "" : "0" + tuthang;
		String nam = tunam + "";
		return nam + "-" + thang + "-" + ngay;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doanhsonsp);
		// The up arrow scrolls the report back to its top.
		up = (ImageView)findViewById(androidx.appcompat.R.id.up);

		up.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				webview.scrollTo(0, 0);
			}
		});

		searchLL = (LinearLayout) findViewById(R.id.searchLL);
		textTitle = (TextView) findViewById(R.id.textTitle);
		// Tapping the title shows or hides the search panel.
		textTitle.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (searchLL.getVisibility() == View.GONE)
					searchLL.setVisibility(View.VISIBLE);
				else
					searchLL.setVisibility(View.GONE);
			}
		});

		webview = (WebView) findViewById(R.id.webview);

		backBtn = (Button) findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();

			}
		});

		// Stores the display size in fields inherited from RootActivity.
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// The Date getters used here are 1-based for the day, 0-based for the month (hence +1) and
		// count years from 1900 (hence +1900).
		Date date = new Date();
		tungay = date.getDate();
		denngay = date.getDate();
		tuthang = date.getMonth() + 1;
		denthang = date.getMonth() + 1;
		tunam = date.getYear() + 1900;
		dennam = date.getYear() + 1900;
		Log.d("Select tungay", tungay + "");
		Log.d("Select tuthang", tuthang + "");
		Log.d("Select tunam", tunam + "");

		spinnerTN = (Spinner) findViewById(R.id.spinnerTN);
		spinnerDN = (Spinner) findViewById(R.id.spinnerDN);

		// The day spinners must be looked up before this point, because these calls set their
		// adapters and the month and year listeners below call the same methods again.
		SetTuNgayData(tuthang, tunam);
		SetDenNgayData(denthang, dennam);
		String[] mang = new String[12];
		for (int i = 0; i < mang.length; i++)
		{
			mang[i] = "Tháng " + (i + 1);
		}
		spinnerTT = (Spinner) findViewById(R.id.spinnerTT);

		// The adapter to fill the spinner with values
		ArrayAdapter<String> adp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mang);
		adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTT.setAdapter(adp);
		// Month spinner positions run 0–11, so position = month − 1.
		spinnerTT.setSelection(tuthang - 1);

		spinnerTT.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				tuthang = position + 1;
				// A new month can change the number of days, so the from-day list is rebuilt.
				SetTuNgayData(tuthang, tunam);
			}

			public void onNothingSelected(AdapterView<?> parent)
			{

			}

		});

		spinnerDT = (Spinner) findViewById(R.id.spinnerDT);

		// The adapter to fill the spinner with values
		ArrayAdapter<String> adp1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mang);
		adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDT.setAdapter(adp1);
		spinnerDT.setSelection(denthang - 1);

		spinnerDT.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				denthang = position + 1;
				SetDenNgayData(denthang, dennam);
			}

			public void onNothingSelected(AdapterView<?> parent)
			{

			}

		});

		// Only two years are offered: index 0 is last year and index 1 is the current year, which
		// is selected by default.
		String[] mang2 = new String[2];
		for (int i = 0; i < mang2.length; i++)
		{
			mang2[i] = "Năm " + (date.getYear() + 1900 - 1 + i);
		}
		spinnerTNam = (Spinner) findViewById(R.id.spinnerTNam);

		// The adapter to fill the spinner with values
		ArrayAdapter<String> adp2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mang2);
		adp2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTNam.setAdapter(adp2);
		spinnerTNam.setSelection(1);

		spinnerTNam.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				Date date = new Date();
				// Maps the position back to a year: 0 gives last year and 1 gives this year,
				// matching the labels in mang2.
				tunam = position + 1900 + date.getYear() - 1;
				Log.d("Select Nam", tunam + "");
				// The year matters for February's length, so the day list is rebuilt here too.
				SetTuNgayData(tuthang, tunam);
			}

			public void onNothingSelected(AdapterView<?> parent)
			{

			}

		});

		spinnerDNam = (Spinner) findViewById(R.id.spinnerDNam);

		// The adapter to fill the spinner with values
		ArrayAdapter<String> adp3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mang2);
		adp3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDNam.setAdapter(adp3);
		spinnerDNam.setSelection(1);

		spinnerDNam.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				Date date = new Date();
				dennam = position + 1900 + date.getYear() - 1;
				Log.d("Select Nam", dennam + "");
				SetDenNgayData(denthang, dennam);
			}

			public void onNothingSelected(AdapterView<?> parent)
			{

			}

		});

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// A search is refused until a product group has been chosen; nspId is set by the
				// spinnerNSP listener and to the first group when the groups load.
				if(nspId.trim().length() <= 0){
					Model.ThongBao(BaoCaoDoanhSoNSPActivity.this, "Thông báo", "Vui lòng chọn NSP");
				}else {
					String tu = toNgay(tungay, tuthang, tunam);
					String den = toNgay(denngay, denthang, dennam);

					Log.d("TaiThongTIn ", "tungay" + tu);
					Log.d("TaiThongTIn ", "denngay" + den);

					TaiThongTin(tu, den);
				}
			}
		});



		// Loads the product groups off the main thread; its onPostExecute fills the group spinner
		// and starts the first report.
		new CustAsyncTask(0).execute();
	}

	/*---------------------------------------
	 * 	TAI THONG TIN
	 *---------------------------------------*/
	private void TaiThongTin(final String tu, final String den)
	{
		// Called on the main thread; the dialog is closed by uiLsmhCallback once the worker
		// finishes.
		showDialog("Xử lý...", "Đang tải thông tin lịch sử mua hàng, vui lòng đợi...");
		// The service call runs on a plain thread, and its result is handed back through the
		// handler so views are only touched on the main thread.
		Thread network = new Thread()
		{
			@Override
			public void run()
			{
				getThongTin(tu, den);
				uiLsmhCallback.sendEmptyMessage(0);
			}
		};
		network.start();
	}

	private void getThongTin(String tu, String den)
	{
		// The online path queries the chosen range and group; the offline path uses local data and
		// ignores tu, den and nspId.
		if (info.runOnline)
		{
			list = BaoCaoDoanhSo.BaoCao_NhomDoanhSoNSP(this.info, tu, den, this.nspId);
		} else
		{
			list = BaoCaoDoanhSo.get_Offline(this, info);
		}

	}

	/**
	 * Builds one bold table row per item with a 1-based index, the HTML-escaped product name (null
	 * becomes empty), and quantity and sales formatted with Model.dfInt. It reads the first item
	 * for totals, so it relies on the handler calling it only when list is non-empty.
	 */
	public void TaoGiaoDien()
	{
		try
		{
			String tables = "";
			for(int i = 0; i< list.size(); i++){
				//BAO CAO DOANH SO
				String khId = list.get(i).khId;
				tables += "<tr style=\"font-weight:bold;\">"
						+ " <td >" + (i + 1) + "</td>"
						+ " <td >" + TextUtils.htmlEncode(list.get(i).tensp == null ? "" : list.get(i).tensp) + "</td>"
						+ " <td >" +  Model.dfInt.format(list.get(i).soluong) + "</td>"
						+ " <td align=\"right\" >" +  Model.dfInt.format(list.get(i).doanhso) + "</td>"
						+ "</tr>";
			}

			// The totals row takes slTong and tongcong from the first item only, not from a sum
			// over the rows.
			String tongtien = "<tr>"
								+ " <td colspan=\"2\" ></td>"
								+ " <td style=\"font-weight:bold;background: #FFFFFF;\">" + Model.dfInt.format(list.get(0).slTong) + "</td>"
								+ " <td align=\"right\" style=\"font-weight:bold ;background: #FFFFFF;\">" + Model.dfInt.format(list.get(0).tongcong) + "</td>"
								+ "</tr>";

			// The template holds the placeholders ____CONTENT____ and ____TONGTIEN____, which are
			// filled below.
			InputStream is = getAssets().open("BaoCaoDoanhSoNSP.htm");
			byte[] b = new byte[is.available()];
			is.read(b);
			is.close();

			String htmlString = new String(b);
			// replace substitutes the placeholders literally, so a '$' or '\' in the row markup
			// is kept as plain text.
			htmlString = htmlString.replace("____CONTENT____", tables);
			htmlString = htmlString.replace("____TONGTIEN____", tongtien);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setSupportZoom(true);
			webview.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
		} catch (IOException e)
		{
			Log.d("DOANHSONSP", "TaoGiaoDien: Exception Message = " + e.getMessage());
		}
	}

	/*-------------------------------------------
	 *	LẤY THÔNG TIN NHÃN HÀNG NSP
	 * ----------------------------------------------
	 */
	private class CustAsyncTask extends AsyncTask<String, Void, Void>
	{
		int action = 0;

		public CustAsyncTask(int action)
		{
			this.action = action;
		}

		@Override
		protected void onPreExecute()
		{
			// Paired with Model.closeDialog in onPostExecute, which is separate from the
			// activity's own showDialog/closeDialog used for the report.
			Model.showDialog(BaoCaoDoanhSoNSPActivity.this, "Đang xử lý", "Vui lòng chờ.....", false);
		}

		@Override
		protected Void doInBackground(String... arg0)
		{
			// Fills nspIdL and nspTenL on the background thread; onPostExecute reads them only
			// after this returns.
			NhomHang_getList(info);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			Model.closeDialog();
			xulyNSP();
		}
	}

	/**
	 * Parallel lists: index i in both refers to the same group, and a spinner position indexes
	 * straight into nspIdL.
	 */
	List<String> nspTenL = new ArrayList<>();
	List<String> nspIdL = new ArrayList<>();

	public void NhomHang_getList(MainInfo info)
	{
		// Fresh lists are made on each call, so a failed or empty response leaves them empty, and
		// xulyNSP then reports that the groups could not be loaded.
		nspTenL = new ArrayList<>();
		nspIdL = new ArrayList<>();
		try
		{
			String[] param = { "nppId", "ddkdId"};
			String[] value = new String[] { info.nppId, info.ddkdId};

			// Calls the NhomHang_getList service with the distributor and salesperson ids from
			// info; each child of the result is one group row holding pk_seq and ten.
			SoapObject soapObject = Model.getDataTableFromService("NhomHang_getList", info.url, param, value, "BaoCaoNSP", "NhomHang_getList", 0);

			if(soapObject != null){
				for (int i = 0; i < soapObject.getPropertyCount(); i++)
				{
					SoapObject obj = (SoapObject) soapObject.getProperty(i);

					nspIdL.add( obj.getProperty("pk_seq").toString());
					nspTenL.add( obj.getProperty("ten").toString());

				}
			}


		} catch (Exception e)
		{
			// Any failure only prints a trace, leaving whatever rows were added before it.
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread from onPostExecute; either reports that no groups loaded or builds
	 * the group spinner and loads the first report.
	 */
	public void xulyNSP(){
		if(nspIdL.size() <= 0){
			Model.ThongBao(this, "Thông báo", "Không lấy được thông tin NSP");
		}else {
			spinnerNSP = (Spinner) findViewById(R.id.spinnerNSP);
			// The adapter to fill the spinner with values
			ArrayAdapter<String> adp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nspTenL);
			adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerNSP.setAdapter(adp);

			spinnerNSP.setOnItemSelectedListener(new OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					// The spinner position maps to the same index in nspIdL, because the adapter
					// was built from nspTenL in the same order.
					nspId = nspIdL.get(position);
				}

				public void onNothingSelected(AdapterView<?> parent)
				{

				}

			});

			spinnerNSP.setSelection(0);

			//TIM DOANH SO
			String tu = toNgay(tungay, tuthang, tunam);
			String den = toNgay(denngay, denthang, dennam);

			Log.d("TaiThongTIn ", "tungay" + tu);
			Log.d("TaiThongTIn ", "denngay" + den);
			// Runs before the first user search, so the list loads straight away once groups
			// arrive; nspId is set to the first group here because setSelection(0) on a new
			// adapter only fires onItemSelected later, on the next layout pass.
			nspId = nspIdL.get(0);
			TaiThongTin(tu, den);
		}

	}

}
