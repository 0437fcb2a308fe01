/*
 * Shows a sales report in a WebView, filtered by a date range, a partner picked from a spinner,
 * and an optional customer from an autocomplete field. Start and end day, month and year spinners
 * write into the int date fields, and their listeners rebuild the day lists when a month or year
 * changes. Both the search button and the end of onCreate call TaiThongTin, which sends the
 * filters to the remote "BaoCao_DoanhSoTrongThangNew" call through MyAsyncTask. A successful
 * result is merged into an asset HTML template; any other result shows an empty-report asset. A
 * second remote call, "getKhachHangList", fills the autocomplete, whose selection sets khId for
 * the next search.
 */
package geso.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;
import org.json.JSONArray;
import geso.model.BaoCaoDoanhSo;
import geso.model.FilterWithSpaceAdapter;
import geso.model.KhachHang;
import geso.model.Model;
import geso.model.NhaPhanPhoi;
import geso.model.Tuyenbanhang;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BaoCaoDoanhSoTrongThangActivity extends RootActivity
{
	private static final String TAG = "BaoCaoDoanhSoTrongThangActivity";
	public static List<Tuyenbanhang> tbhList = new ArrayList<Tuyenbanhang>();
	ImageView up = null;
	LinearLayout searchLL = null;
	TextView textTitle = null;
	CheckBox hoadonCheckBox = null;
	Spinner spinnerTN = null, spinnerTT = null, spinnerTNam = null;
	Spinner spinnerDN = null, spinnerDT = null, spinnerDNam = null;
	Button btnSearch = null;
	Button backBtn;
	/**
	 * tungay through dennam hold the selected start and end dates, with months 1-based. They are
	 * set to today in onCreate, overwritten by the spinner listeners, and read when the search
	 * runs. thang is only written to the log.
	 */
	int thang = 0, tungay = 1, denngay = 1, tuthang = 1, denthang = 1, tunam = 1, dennam = 1;
	 WebView webview = null;

	AutoCompleteTextView autoKH = null;
	ImageButton btnRemoveSanPham = null;
	public List<KhachHang> khList = new ArrayList<KhachHang>();

	public List<String> myListKH = new ArrayList<String>();
	/**
	 * Stays empty until a customer is picked in autoKH, and btnRemoveSanPham clears it again; the
	 * value is sent to the server as it stands.
	 */
	String khId = "";
	String nppId = "";
	List<BaoCaoDoanhSo> list;
	public List<NhaPhanPhoi> nppList = new ArrayList<NhaPhanPhoi>();
	Spinner spinnerTbh = null;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doanhsotrongngay);
		
		hoadonCheckBox = (CheckBox) findViewById(R.id.hoadon);

		// The click can only arrive after onCreate returns, and by then webview has been assigned,
		// even though the assignment comes later in this method.
		up = (ImageView) findViewById(androidx.appcompat.R.id.up);
		up.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				webview.scrollTo(0, 0);
			}
		});
		searchLL = (LinearLayout) findViewById(R.id.searchLL);
		textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText("Doanh số khách hàng");
		textTitle.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (searchLL.getVisibility() == View.GONE)
				{
					searchLL.setVisibility(View.VISIBLE);

				}
				else
				{
					searchLL.setVisibility(View.GONE);

				}
			}
		});
		webview = (WebView) findViewById(R.id.webview);
		backBtn = (Button) findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		String hoadon = "";
		khId = "";
		nppId = "";
		// Date.getMonth() is zero-based and getYear() counts years from 1900, so March gives
		// getMonth() 2 and tuthang 3, and tunam is getYear() plus 1900.
		Date d = new Date();
		tungay = d.getDate();
		denngay = d.getDate();
		tuthang = d.getMonth() + 1;
		denthang = d.getMonth() + 1;
		tunam = d.getYear() + 1900;
		dennam = d.getYear() + 1900;
		Log.d("Select tungay", "" + tungay);
		Log.d("Select tuthang", "" + tuthang);
		Log.d("Select tunam", "" + tunam);
		//region Select Tu Ngay Den Ngay
		spinnerTN = (Spinner) findViewById(R.id.spinnerTN);
		spinnerDN = (Spinner) findViewById(R.id.spinnerDN);

		// This call must come after spinnerTN and spinnerDN are looked up, because SetTuNgayData
		// and SetDenNgayData set adapters on them.
		SetTuNgayData(tuthang, tunam);
		SetDenNgayData(denthang, dennam);
		String[] arrTT = new String[12];
		for (int i = 0; i < 12; i++)
		{
			arrTT[i] = "Tháng " + (i + 1);
		}
		spinnerTT = (Spinner) findViewById(R.id.spinnerTT);
		ArrayAdapter<String> adapterTT = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrTT);
		adapterTT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTT.setAdapter(adapterTT);
		// Position i in arrTT stands for month i+1, so the spinner is selected at index month-1
		// and the listener turns a position back into a month with +1.
		spinnerTT.setSelection(tuthang - 1);
		spinnerTT.setOnItemSelectedListener(new OnItemSelectedListener()
										{
											@Override
											public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
											{
												tuthang = arg2 + 1;
												// Months differ in length, so the start-day list is
												// rebuilt for the new month, keeping the chosen day
												// where it still fits.
												SetTuNgayData(tuthang, tunam);
											}

											@Override
											public void onNothingSelected(AdapterView<?> arg0)
											{
											}
										});
		spinnerDT = (Spinner) findViewById(R.id.spinnerDT);
		ArrayAdapter<String> adapterDT = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrTT);
		adapterDT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDT.setAdapter(adapterDT);
		spinnerDT.setSelection(denthang - 1);
		spinnerDT.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				denthang = arg2 + 1;
				SetDenNgayData(denthang, dennam);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		// Years listed from next year backwards; index 1 is the current year
		String[] arrTN = new String[9];
		for (int i = 0; i < 9; i++)
		{
			arrTN[i] = "Năm " + (d.getYear() + 1900 + 1 - i);
		}
		spinnerTNam = (Spinner) findViewById(R.id.spinnerTNam);
		ArrayAdapter<String> adapterTNam = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrTN);
		adapterTNam.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTNam.setAdapter(adapterTNam);
		spinnerTNam.setSelection(1);
		spinnerTNam.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				Date d = new Date();
				// This inverts the label formula: index 0 is next year, index 1 the current year,
				// index 8 seven years back. For example, arg2 = 3 gives two years before the
				// current one.
				tunam = 1900 - arg2 + d.getYear() + 1;
				Log.d("Select Nam", "" + tunam);
				SetTuNgayData(tuthang, tunam);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		spinnerDNam = (Spinner) findViewById(R.id.spinnerDNam);
		ArrayAdapter<String> adapterDNam = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrTN);
		adapterDNam.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDNam.setAdapter(adapterDNam);
		spinnerDNam.setSelection(1);
		spinnerDNam.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				Date d = new Date();
				dennam = 1900 - arg2 + d.getYear() + 1;

				Log.d("Select Nam", "" + dennam);
				SetDenNgayData(denthang, dennam);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		//endregion
		//region btn tim kiem
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dates are compared year first, then month, then day. The month is checked
				// only when the years are equal, and the day only when both year and month are
				// equal, so an end date in a later month accepts any pair of days.
				if (tunam > dennam)
				{
					ThongBao("Thông báo",
							"Từ năm phải nhỏ hơn hoặc bằng đến năm");
				}
				else if (tunam == dennam && tuthang > denthang)
				{
					ThongBao("Thông báo",
							"Từ tháng phải nhỏ hơn hoặc bằng đến tháng");
				}
				else if (tunam == dennam && tuthang == denthang && tungay > denngay)
				{
					ThongBao("Thông báo",
							"Từ ngày phải nhỏ hơn hoặc bằng đến ngày");
				}
				else
				{
					// The flag is "1" when the checkbox is ticked and an empty string otherwise.
					String hoadon = "";
					String tungay1 = toNgay(tungay, tuthang, tunam);
					String denngay1 = toNgay(denngay, denthang, dennam);

					Log.d("TaiThongTIn ", "tungay" + tungay1);
					Log.d("TaiThongTIn ", "denngay" + denngay1);
					if (hoadonCheckBox.isChecked() == true)
					{
						hoadon = "1";
					}

					TaiThongTin(tungay1, denngay1, hoadon);
				}
			}

		});
		//endregion
nppList = new ArrayList<NhaPhanPhoi>();
		// Index 0 is a placeholder entry built without an id, so the partners from info.nppList
		// sit one position further down. Choosing the placeholder sets nppId to whatever getId
		// returns for a fresh NhaPhanPhoi.
		NhaPhanPhoi npp = new NhaPhanPhoi();
		npp.setTen("Tất cả đối tác/chi nhánh");
		nppList.add(npp);
		nppList.addAll(info.nppList);
		String[] arrTBHTen = new String[nppList.size()];
		for (int i = 0; i < nppList.size(); i++)
		{
			arrTBHTen[i] = nppList.get(i).getTen();
		}
		spinnerTbh = (Spinner) findViewById(R.id.spinnerTbh);
		CustomSpinnerAdapter adapterTuyen = new CustomSpinnerAdapter(this, arrTBHTen);
		spinnerTbh.setAdapter(adapterTuyen);
		spinnerTbh.setSelection(0);
		spinnerTbh.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				 // Only stores the id; the report is not reloaded until the next search.
				 nppId = nppList.get(arg2).getId();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		autoKH = (AutoCompleteTextView) findViewById(R.id.autoKH);
		
		// The customer list arrives asynchronously, and autoKH gets its adapter and first label
		// only inside that callback.
		TaiThongTinKhachHang_TheoTuyen("");
		autoKH.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String selection = (String) parent.getItemAtPosition(position);
				// myListKH and khList are built in the same order, so a label's index is also the
				// customer's index. A label that is not found falls back to index 0, the first
				// customer.
				int pos = myListKH.indexOf(selection);
				if (pos < 0)
					pos = 0;
				khId = khList.get(pos).getMaKh();
				Log.d("Mainactivity", "Position " + pos);
				Log.d("Mainactivity", "selection " + selection);
			}

		});

		btnRemoveSanPham = (ImageButton) findViewById(R.id.btnRemoveSanPham);

		btnRemoveSanPham.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				khId = "";
				autoKH.setText("");
				autoKH.requestFocus();
				// After clearing, one space is left in the field, which meets the threshold of 1
				// set when the adapter was installed. The cursor is then placed after it.
				autoKH.setText(" ");
				autoKH.setSelection(autoKH.getText().length());
			}
		});

		// The first report loads as soon as the screen opens, using today as both start and end
		// and the checkbox's state from the layout.
		String tungay1 = toNgay(tungay, tuthang, tunam);
		String denngay1 = toNgay(denngay, denthang, dennam);

		Log.d("TaiThongTIn ", "tungay" + tungay1);
		Log.d("TaiThongTIn ", "denngay" + denngay1);
		
		if (hoadonCheckBox.isChecked() == true)
		{
			hoadon = "1";
		}
		TaiThongTin(tungay1, denngay1, hoadon);
	}
	
	public void SetTuNgayData(int thang, int nam)
	{
		// Model.Songaytrongthang takes the year first and the month second.
		int songay = Model.Songaytrongthang(nam, thang);
		String[] arrTN = new String[songay];
		for (int i = 0; i < songay; i++)
		{
			arrTN[i] = "Ngày " + (i + 1);
		}

		ArrayAdapter<String> adapterTN = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrTN);
		adapterTN.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTN.setAdapter(adapterTN);
		// The previous day is kept when the new month has that many days; otherwise the selection
		// falls back to day 1. For example, day 31 moved into a 30-day month selects index 0, and
		// tungay follows once the spinner reports that selection.
		if (tungay <= songay)
			spinnerTN.setSelection(tungay - 1);
		else
			spinnerTN.setSelection(0);
		spinnerTN.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				tungay = arg2 + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
	}

	public void SetDenNgayData(int thang, int nam)
	{
		// This mirrors SetTuNgayData, but works on the end-day spinner and denngay.
		int songay = Model.Songaytrongthang(nam, thang);
		String[] arrDN = new String[songay];
		for (int i = 0; i < songay; i++)
		{
			arrDN[i] = "Ngày " + (i + 1);
		}

		ArrayAdapter<String> adapterDN = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrDN);
		adapterDN.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDN.setAdapter(adapterDN);
		if (denngay <= songay)
			spinnerDN.setSelection(denngay - 1);
		else
			spinnerDN.setSelection(0);
		spinnerDN.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				denngay = arg2 + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
	}

	/**
	 * Pads the day and month to two digits and returns "year-month-day". For example, (5, 3, Y)
	 * gives "Y-03-05"; the year is used unpadded.
	 */
	public String toNgay(int n, int th, int nam)
	{
		String ng = "";
		if (n > 9)
			ng += n + "";
		else
			ng += "0" + n;

		String t = "";
		if (th > 9)
			t += th + "";
		else
			t += "0" + th;
		String na = "" + nam;
		return na + "-" + t + "-" + ng;
	}

	private void TaiThongTin( String tungay, String denngay, String hoadon)
	{

		// A LinkedHashMap keeps the parameters in insertion order when MyAsyncTask reads them.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("ddkdId", info.ddkdId);
		params.put("tungay", tungay);
		params.put("denngay", denngay);
		params.put("khId", khId);
		params.put("nppId", nppId);
		params.put("hoadon", hoadon);
		Log.d("BaoCaoDoanhSoTrongThangActivity", "TaiThongTin: ddkdId " + info.ddkdId + " thang " + thang + " khId "
				+ khId + " hoadon " + hoadon + " nppId "
				+ nppId);

		MyAsyncTask task = new MyAsyncTask(info, params,
				 "BaoCao_DoanhSoTrongThangNew", true, BaoCaoDoanhSoTrongThangActivity.this);

		task.setOnResultsListener(new GetResponse()
		{
			public void getData(String result, boolean isSuccess)
			{
				try

				{
					Log.d("Response", "----------"+result);
					if (isSuccess)
					{
						// The reply must be a JSON array whose first object has RESULT, Data and
						// tongcong. Parse errors are swallowed by the outer catch, and when
						// isSuccess is false nothing happens, so in both cases the WebView keeps
						// its previous content.
						JSONArray jsonarray = new JSONArray(result);

						if (jsonarray.getJSONObject(0).getString("RESULT").equals("1"))
						{
							String html = jsonarray.getJSONObject(0).getString("Data");
							String tongcong = jsonarray.getJSONObject(0).getString("tongcong");
							TaoGiaoDien(html, tongcong);
						}
						else
						{
							try
							{

								// The asset is read in a single read sized by available(), then
								// decoded with the platform's default charset.
								InputStream is = getAssets().open("BaoCaoRong.htm");

								int size = is.available();

								byte[] buffer = new byte[size];

								is.read(buffer);

								is.close();

								String str = new String(buffer);

								webview.getSettings().setJavaScriptEnabled(true);

								webview.getSettings().setSupportZoom(true);

								// A null base URL is passed, so the page loads with no base for
								// relative links.
								webview.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);

							}
							catch (Exception e)
							{
								Log.d("Chitietdonhang", "BaoCaoRong.htm: Exception Message = " + e.getMessage());

							}
						}
					}

				}
				catch (Exception er)
				{

				}
			}
		
		});

		task.execute();
	}
	
	public void TaoGiaoDien(String ttHienthi, String tongcong)
	{
		try
		{
						
			// Builds a table row with three empty cells and the total in bold in the fourth; this
			// row replaces the ____TONGTIEN____ placeholder.
			String ttTongtien = "<tr> <td></td> <td></td> <td></td> <td style=\"font-weight:bold;\">"
					+ tongcong + "&nbsp" + "</td></tr>";
		
			// The template holds two placeholders: ____CONTENT____ receives the server HTML and
			// ____TONGTIEN____ the totals row.
			InputStream is = getAssets().open("BaoCaoGiuHeader.htm");

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			String str = new String(buffer);
			// replace inserts the text literally, so a '$' or '\' in the server HTML is kept as
			// is.
			str = str.replace("____CONTENT____", ttHienthi);
			str = str.replace("____TONGTIEN____", ttTongtien);

			webview.getSettings().setJavaScriptEnabled(true);

			webview.getSettings().setSupportZoom(true);

			webview.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);

		}
		catch (IOException e)
		{
			Log.d("DoanhSOThang", "TaoGiaoDien: Exception Message = " + e.getMessage());
		}
	}

	public void TaiThongTinKhachHang_TheoTuyen_autocomplete()
	{
		String[] data = new String[khList.size()];
		Log.d("vvvvvvv", "dddddddd");
		for (int i = 0; i < khList.size(); i++)
		{
			KhachHang kh = khList.get(i);
			String ten = kh.getTenKh();
			// The first customer keeps its bare name. Every other label becomes " name -- phone --
			// code", with " (*)" in front when davt is not "0", and a single space in place of an
			// empty phone number.
			if (i > 0)
			{
				if (kh.davt.equals("0"))
				{
					ten = " " + kh.getTenKh() + " -- " + ((kh.getSodienthoai().equals("")) ? " " : kh.getSodienthoai())
							+ " -- "
							+ kh.getMaKh();
				}
				else
				{
					ten = " (*)" + kh.getTenKh() + " -- "
							+ ((kh.getSodienthoai().equals("")) ? " " : kh.getSodienthoai())
							+ " -- " + kh.getMaKh();
				}
			}
			data[i] = ten;
		}

		// A new list replaces the old one in the same order as khList, which the click listener
		// relies on to map a label back to a customer.
		myListKH = new ArrayList<String>();
		Collections.addAll(myListKH, data);
		FilterWithSpaceAdapter myAdapter = new FilterWithSpaceAdapter(this,
				R.layout.option_dropdown, data);
		autoKH.setTextSize(16);
		autoKH.setDropDownWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		autoKH.setAdapter(myAdapter);
		// Raising the threshold before setText keeps the first label from triggering a filter and
		// opening the dropdown; it is then set back to 1 so typing one character shows
		// suggestions.
		autoKH.setThreshold(1000);
		autoKH.setText(myListKH.get(0));
		autoKH.setThreshold(1);
	}

	private void TaiThongTinKhachHang_TheoTuyen(String tbhId)
	{
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("ddkdId", info.ddkdId);
		params.put("tbhId", tbhId);
		 params.put("nppId", info.nppId);

		MyAsyncTask task = new MyAsyncTask(info, params, "getKhachHangList", true, BaoCaoDoanhSoTrongThangActivity.this);

		task.setOnResultsListener(new GetResponse()
		{
			public void getData(String result, boolean isSuccess)
			{
				try

				{
					Log.d("Response", "----------"+result);
					if (isSuccess)
					{
						// The list is replaced by each reply. A null or empty result shows a
						// message through ThongBao, and any exception is swallowed.
						khList = KhachHang.getKhList(result);
						if (khList != null && khList.size() > 0)
						{
							TaiThongTinKhachHang_TheoTuyen_autocomplete();
						}
						else
						{
							ThongBao("Thông Báo",
									"Không thể tải thông tin khách hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
						}
					}
				}
				catch (Exception e)
				{
				}
			}
		});
		task.execute();
	}

	/**
	 * Builds a new TextView for every row rather than reusing the convert view. Dropdown rows are
	 * left-aligned at text size 18, while the closed spinner shows centred text at size 16 with
	 * the ic_down drawable on the right.
	 */
	public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter
	{
		private final Context activity;
		private String[] items;

		public CustomSpinnerAdapter(Context context, String[] objects)
		{
			items = objects;
			activity = context;
		}

		@Override
		public int getCount()
		{
			return items.length;
		}

		@Override
		public Object getItem(int i)
		{
			return items[i];
		}

		@Override
		public long getItemId(int i)
		{
			// The position doubles as the row id.
			return i;
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt)
		{
			TextView txt = new TextView(BaoCaoDoanhSoTrongThangActivity.this);
			txt.setPadding(16, 16, 16, 16);
			txt.setTextSize(18);
			txt.setGravity(Gravity.CENTER_VERTICAL);
			txt.setText(items[position]);
			txt.setTextColor(Color.parseColor("#000000"));
			return txt;
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt)
		{
			TextView txt = new TextView(BaoCaoDoanhSoTrongThangActivity.this);
			txt.setGravity(Gravity.CENTER);
			txt.setPadding(16, 16, 16, 16);
			txt.setTextSize(16);
			txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
			txt.setText(items[pos]);
			txt.setTextColor(Color.parseColor("#000000"));
			return txt;
		}

	}
}
