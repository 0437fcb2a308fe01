/*
 * A screen for a daily sales report. The user picks a from/to date, an optional partner or branch,
 * an optional customer and an invoice flag. The screen sends these to the server operation
 * "BaoCao_DoanhSoTrongNgay" through MyAsyncTask and renders the returned rows into an HTML
 * template shown in a WebView. The date spinners write into shared int fields, and changing a
 * month or year spinner rebuilds the matching day spinner so its length fits that month. onCreate
 * wires the views, defaults both ends of the range to today, loads customers for the autocomplete
 * and runs one report at once.
 */
package geso.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class BaoCaoDoanhSoTrongNgayActivity extends RootActivity {
    ImageView up = null;
    LinearLayout searchLL = null;
    TextView textTitle = null;
    CheckBox hoadonCheckBox = null;
    Spinner spinnerTN = null;
    Spinner spinnerTT = null;
    Spinner spinnerTNam = null;
    Spinner spinnerDN = null;
    Spinner spinnerDT = null;
    Spinner spinnerDNam = null;
    Button btnSearch = null;
    int thang = 0;
    /**
     * One-based day of month for each end of the range, kept current by the day spinner listeners
     * and read when a search is built.
     */
    int tungay = 1, denngay = 1;
    /**
     * One-based months (1 to 12), derived from the month spinner position plus one.
     */
    int tuthang = 1, denthang = 1;
    /**
     * Full four-digit years, derived from the year spinner position by the inverse of the label
     * formula in onCreate.
     */
    int tunam = 1, dennam = 1;
    WebView webview = null;
    Button backBtn;
    AutoCompleteTextView autoKH = null;
    ImageButton btnRemoveSanPham = null;
    /**
     * khList and myListKH are index-aligned: entry i of myListKH is the display text for customer
     * i, and the autocomplete click handler depends on that alignment.
     */
    public List<KhachHang> khList = new ArrayList<KhachHang>();
    public List<String> myListKH = new ArrayList<String>();
    /**
     * An empty khId means no customer filter; TaoGiaoDien also reads it to decide whether
     * per-customer rows are emitted.
     */
    String khId = "";
    String nppId = "";
    public List<NhaPhanPhoi> nppList = new ArrayList<NhaPhanPhoi>();
    Spinner spinnerTbh = null;
    /**
     * Rows from the most recent successful report call; null until the first response is parsed.
     */
    List<BaoCaoDoanhSo> list;


    /**
     * Refills the start-day spinner with as many entries as Model.Songaytrongthang(nam, thang)
     * returns (year first, then month), so the choices always match the chosen month.
     */
    public void SetTuNgayData(int thang, int nam) {
        int songay = Model.Songaytrongthang(nam, thang);
        String[] spinnerData = new String[songay];
        for (int i = 0; i < songay; i++) {
            spinnerData[i] = "Ngày " + (i + 1);
        }

        ArrayAdapter spinnerAdapter = new ArrayAdapter(BaoCaoDoanhSoTrongNgayActivity.this, android.R.layout.simple_spinner_item, spinnerData);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        spinnerTN.setAdapter(spinnerAdapter);
        // Keeps the previous start day if the new month still has it; otherwise it falls back to
        // the first entry. For example, day 31 moving to a 30-day month selects position 0, and
        // the listener then sets tungay to 1.
        if (tungay <= songay) {
            spinnerTN.setSelection(tungay - 1);
        } else {
            spinnerTN.setSelection(0);
        }

        // The listener is attached after the selection, so the selection it reports turns the
        // zero-based position into the one-based tungay.
        spinnerTN.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                tungay = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Same rebuild as SetTuNgayData, but for the end-day spinner and denngay.
     */
    public void SetDenNgayData(int thang, int nam) {
        int songay = Model.Songaytrongthang(nam, thang);
        String[] spinnerData = new String[songay];
        for (int i = 0; i < songay; i++) {
            spinnerData[i] = "Ngày " + (i + 1);
        }

        ArrayAdapter spinnerAdapter = new ArrayAdapter(BaoCaoDoanhSoTrongNgayActivity.this, android.R.layout.simple_spinner_item, spinnerData);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        spinnerDN.setAdapter(spinnerAdapter);
        // Keeps denngay when it fits the new month's length; otherwise it resets to the first day.
        if (denngay <= songay) {
            spinnerDN.setSelection(denngay - 1);
        } else {
            spinnerDN.setSelection(0);
        }
        spinnerDN.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                denngay = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds a yyyy-MM-dd style string: day and month are zero-padded to two digits (5 becomes
     * "05", 12 stays "12"), while the year is only converted to text.
     */
    public String toNgay(int ngay, int thang, int nam) {
        String dd = "";
        if (ngay > 9) {
            dd = ngay + "";
        } else {
            dd = "0" + ngay;
        }
        String mm = "";
        if (thang > 9) {
            mm = thang + "";
        } else {
            mm = "0" + thang;
        }
        String yyyy = nam + "";
        return yyyy + "-" + mm + "-" + dd;
    }

    /**
     * On any message, closes the progress dialog, then renders the list or the empty-report page;
     * list must already be non-null when a message arrives.
     */
    private Handler uiLsmhCallback = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeDialog();
            if (list.size() > 0) {
                TaoGiaoDien();
            } else {
                try {
                    // Reads the whole empty-report asset into a buffer sized by available() and
                    // loads it as HTML with no base URL.
                    InputStream is = getAssets().open("BaoCaoRong.htm");
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();

                    String str = new String(buffer);
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setSupportZoom(true);
                    webview.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
                } catch (Exception e) {
                    Log.d("Chitietdonhang", "BaoCaoRong.htm: Exception Message = " + e.getMessage());
                }
            }
        }
    };


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doanhsotrongngay);
        hoadonCheckBox = (CheckBox) findViewById(R.id.hoadon);
        // The up arrow scrolls the report back to its top.
        up = (ImageView) findViewById(androidx.appcompat.R.id.up);
        up.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                webview.scrollTo(0, 0);
            }
        });
        searchLL = (LinearLayout) findViewById(R.id.searchLL);
        textTitle = (TextView) findViewById(R.id.textTitle);
        // Tapping the title toggles the search panel between shown and gone, giving the WebView
        // more room.
        textTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchLL.getVisibility() == View.GONE) {
                    searchLL.setVisibility(View.VISIBLE);
                } else {
                    searchLL.setVisibility(View.GONE);
                }
            }
        });
        webview = (WebView) findViewById(R.id.webview);
        backBtn = (Button) findViewById(R.id.btnBack);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Screen size goes into the inherited screenWidth and screenHeight fields.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();


        khId = "";
        nppId = "";

        // Date.getMonth() is zero-based and Date.getYear() counts years since 1900, hence the +1
        // and +1900 below.
        Date curDate = new Date();

        tungay = curDate.getDate();
        denngay = curDate.getDate();

        tuthang = curDate.getMonth() + 1;
        denthang = curDate.getMonth() + 1;

        tunam = curDate.getYear() + 1900;
        dennam = curDate.getYear() + 1900;

        Log.d("Select tungay", "" + tungay);
        Log.d("Select tuthang", "" + tuthang);
        Log.d("Select tunam", "" + tunam);

        spinnerTN = (Spinner) findViewById(R.id.spinnerTN);
        spinnerDN = (Spinner) findViewById(R.id.spinnerDN);
        // The day spinners are filled only after the date fields are set, because SetTuNgayData
        // and SetDenNgayData read tungay and denngay to restore the selection.
        SetTuNgayData(tuthang, tunam);
        SetDenNgayData(denthang, dennam);


        // Twelve month labels, shared by the start-month and end-month spinners; label i is month
        // i + 1.
        String[] spinnerData = new String[12];
        for (int i = 0; i < 12; i++) {
            spinnerData[i] = "Tháng " + (i + 1);
        }
        spinnerTT = (Spinner) findViewById(R.id.spinnerTT);
        ArrayAdapter spinnerAdapter = new ArrayAdapter(BaoCaoDoanhSoTrongNgayActivity.this, android.R.layout.simple_spinner_item, spinnerData);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        spinnerTT.setAdapter(spinnerAdapter);
        // The selection index is the month minus one, which shows the current month by default.
        spinnerTT.setSelection(tuthang - 1);
        spinnerTT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new month changes the number of days, so the start-day list is rebuilt with
                // the current tunam.
                tuthang = position + 1;
                SetTuNgayData(tuthang, tunam);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerDT = (Spinner) findViewById(R.id.spinnerDT);
        ArrayAdapter spinnerAdapter1 = new ArrayAdapter(BaoCaoDoanhSoTrongNgayActivity.this, android.R.layout.simple_spinner_item, spinnerData);
        spinnerAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        spinnerDT.setAdapter(spinnerAdapter1);
        spinnerDT.setSelection(denthang - 1);
        spinnerDT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same rule for the end month: store the one-based month, then rebuild the end-day
                // list.
                denthang = position + 1;
                SetDenNgayData(denthang, dennam);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Nine year labels in descending order: index 0 is next year, index 1 is the current year
        // and index 8 is seven years back.
        String[] spinnerNam = new String[9];
        for (int i = 0; i < spinnerNam.length; i++) {
            spinnerNam[i] = "Năm " + (1900 + curDate.getYear() + 1 - i);
        }

        spinnerTNam = (Spinner) findViewById(R.id.spinnerTNam);
        ArrayAdapter spinnerAdapter2 = new ArrayAdapter(BaoCaoDoanhSoTrongNgayActivity.this, android.R.layout.simple_spinner_item, spinnerNam);
        spinnerAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        spinnerTNam.setAdapter(spinnerAdapter2);
        // Index 1 is the current year, which matches the tunam default set above.
        spinnerTNam.setSelection(1);
        spinnerTNam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Date curDate = new Date();
                // Inverse of the label formula: position p gives the current year + 1 - p.
                // Position 1 gives the current year and position 3 gives two years back.
                tunam = 1900 - position + curDate.getYear() + 1;
                Log.d("Select Nam", "" + tunam);
                // February's length depends on the year, so the start-day list is rebuilt for the
                // new year.
                SetTuNgayData(tuthang, tunam);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        spinnerDNam = (Spinner) findViewById(R.id.spinnerDNam);
        ArrayAdapter spinnerAdapter3 = new ArrayAdapter(BaoCaoDoanhSoTrongNgayActivity.this, android.R.layout.simple_spinner_item, spinnerNam);
        spinnerAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        spinnerDNam.setAdapter(spinnerAdapter3);
        spinnerDNam.setSelection(1);
        spinnerDNam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Date curDate = new Date();
                // Same conversion for the end year, followed by a rebuild of the end-day list.
                dennam = 1900 - position + curDate.getYear() + 1;
                Log.d("Select Nam", "" + dennam);
                SetDenNgayData(denthang, dennam);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the range by comparing year, then month, then day, so a later month in an
                // earlier year passes; only a valid range is formatted and fetched.
                if (tunam > dennam) {
                    ThongBao("Thông báo", "Từ năm phải nhỏ hơn hoặc bằng đến năm" + tunam + " " + dennam);
                } else if ((tunam == dennam) && (tuthang > denthang)) {
                    ThongBao("Thông báo", "Từ tháng phải nhỏ hơn hoặc bằng đến tháng");
                } else if ((tunam == dennam) && (tuthang == denthang) && (tungay > denngay)) {
                    ThongBao("Thông báo", "Từ ngày phải nhỏ hơn hoặc bằng đến ngày");
                } else {
                    String tungay1 = toNgay(tungay, tuthang, tunam);
                    String denngay1 = toNgay(denngay, denthang, dennam);

                    Log.d("TaiThongTIn ", "tungay" + tungay1);
                    Log.d("TaiThongTIn ", "denngay" + denngay1);
                    // The invoice flag is sent as "1" when the box is checked and as an empty
                    // string otherwise.
                    TaiThongTin(tungay1, denngay1, hoadonCheckBox.isChecked() ? "1" : "");
                }
            }
        });

        // A placeholder "all partners/branches" entry is put at index 0 with no id set, followed
        // by the entries from info.nppList.
        nppList = new ArrayList<NhaPhanPhoi>();
        NhaPhanPhoi o = new NhaPhanPhoi();
        o.setTen("Tất cả đối tác/chi nhánh");
        this.nppList.add(o);
        this.nppList.addAll(info.nppList);

        // Labels are built in the same order as nppList, so the spinner position can index nppList
        // directly.
        String[] spinnerData1 = new String[this.nppList.size()];
        for (int i = 0; i < this.nppList.size(); i++) {
            spinnerData1[i] = this.nppList.get(i).getTen();
        }

        spinnerTbh = (Spinner) findViewById(R.id.spinnerTbh);
        CustomSpinnerAdapter spinnerAdapter5 = new CustomSpinnerAdapter(BaoCaoDoanhSoTrongNgayActivity.this, spinnerData1);
        spinnerTbh.setAdapter(spinnerAdapter5);
        spinnerTbh.setSelection(0);
        spinnerTbh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // nppId becomes the id of the chosen entry; for position 0 that is whatever a new
                // NhaPhanPhoi returns from getId.
                nppId = nppList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        autoKH = (AutoCompleteTextView) findViewById(R.id.autoKH);
        // Loads customers with an empty route id; the autocomplete is filled only when that call
        // succeeds.
        TaiThongTinKhachHang_TheoTuyen("");
        autoKH.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                    long l) {
                // Maps the chosen text back to its customer through myListKH; text that is not
                // found falls back to index 0.
                String selection = (String) adapterView.getItemAtPosition(i);
                int pos = myListKH.indexOf(selection);
                if (pos < 0)
                    pos = 0;

                khId = khList.get(pos).getMaKh();
                Log.d("Mainactivity", "Position " + pos);
                Log.d("Mainactivity", "selection " + selection);
            }
        });


        // The clear button drops the customer filter, then puts a single space in the box and
        // moves the cursor to the end. One character meets the threshold of 1, so suggestions can
        // open again.
        btnRemoveSanPham = (ImageButton) findViewById(R.id.btnRemoveSanPham);
        btnRemoveSanPham.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                khId = "";
                autoKH.setText("");
                autoKH.requestFocus();
                autoKH.setText(" ");
                autoKH.setSelection(autoKH.getText().length());
            }
        });

        // Runs a first report for today to today as soon as the screen opens, using the defaults
        // set above.
        String tungay1 = toNgay(tungay, tuthang, tunam);
        String denngay1 = toNgay(denngay, denthang, dennam);

        Log.d("TaiThongTIn ", "tungay" + tungay1);
        Log.d("TaiThongTIn ", "denngay" + denngay1);
        TaiThongTin(tungay1, denngay1, hoadonCheckBox.isChecked() ? "1" : "");
    }


    /**
     * Sends the range and filters as ordered parameters and parses a successful response into
     * list. It then renders the rows or the empty-report page; a failed result leaves the current
     * page as it is.
     */
    private void TaiThongTin(String tungay1, String denngay2, String hoadon) {

        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("ddkdId", info.ddkdId);
        params.put("tungay", tungay1);
        params.put("denngay", denngay2);
        params.put("khId", this.khId);
        params.put("hoadon", hoadon);
        params.put("nppId", nppId);

        MyAsyncTask async = new MyAsyncTask(info, params, "BaoCao_DoanhSoTrongNgay", true, BaoCaoDoanhSoTrongNgayActivity.this);
        async.setOnResultsListener(new GetResponse() {

            public void getData(String data, boolean result) {
                Log.d("Response", "----------" + data);
                if (result) {
                    // The callback replaces list entirely, so TaoGiaoDien always renders the
                    // latest response only.
                    list = BaoCaoDoanhSo.get(data);
                    if (list.size() > 0) {
                        TaoGiaoDien();
                    } else {
                        try {
                            InputStream is = getAssets().open("BaoCaoRong.htm");

                            int size = is.available();
                            byte[] buffer = new byte[size];
                            is.read(buffer);
                            is.close();

                            String str = new String(buffer);
                            webview.getSettings().setJavaScriptEnabled(true);
                            webview.getSettings().setSupportZoom(true);
                            webview.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
                        } catch (Exception e) {
                            Log.d("Chitietdonhang", "BaoCaoRong.htm: Exception Message = " + e.getMessage());
                        }
                    }
                }
            }
        });
        async.execute();
    }

    /**
     * Fills list synchronously: the online branch passes the range and filters, while the offline
     * branch takes only the context and info.
     */
    private void getThongTin(String tungay, String denngay, String hoadon) {
        if (info.runOnline) {
            list = BaoCaoDoanhSo.get(info, tungay, denngay, nppId, this.khId, hoadon);
        } else {
            list = BaoCaoDoanhSo.get_Offline(this, info);
        }
    }

    /**
     * Builds the report table rows from list, which must be ordered so rows of the same day, and
     * of the same customer within a day, are contiguous.
     */
    public void TaoGiaoDien() {

        String heading = "";

        String tongHTML = "";
        String tenKH_truoc = "";

        String ngay_truoc = "";
        boolean flag_khachhang = false;
        try {
            for (int i = 0; i < list.size(); i++) {
                String khTen = list.get(i).khTen;
                String ngay = list.get(i).ngay;
                // A day header is emitted whenever the day changes. For rows
                // (D1,A),(D1,A),(D1,B),(D2,A) the result is D1, A, B, D2, A.
                if (!ngay_truoc.equals(ngay)) {
                    String heading_ngay = "<tr style=\"font-weight:bolder;background:#99CCFF;\"> <td style = \"text-align:left; padding-left: 5px;\">" + htmlText(ngay) + "</td> <td  style=\"font-weight:bolder; color:red;\">" + Model.dfInt.format(list.get(i).tongNgay) + "</td> <td  style=\"font-weight:bolder; color:red;\">" + htmlText(list.get(i).diemNgay) + "</td> <td  style=\"font-weight:bolder; color:red;\">" + htmlText(list.get(i).skungay) + "</td></tr>";
                    heading += heading_ngay;
                    ngay_truoc = ngay;
                    // flag_khachhang forces a customer row right after every new day header, even
                    // when the customer matches the last row of the previous day.
                    flag_khachhang = true;
                }

                // Customer rows appear only when no single customer is selected; with a customer
                // filter, only the day rows are produced.
                if (khId.equals("")) {
                    if (flag_khachhang == true || !tenKH_truoc.equals(khTen)) {
                        String heading_kh = "<tr style=\"font-weight:bolder;background:#FFFFCC;\"> <td style = \"text-align:left; padding-left: 5px;\">" + htmlText(list.get(i).khTen) + "</td> <td  style=\"color:blue;\">" + Model.dfInt.format(list.get(i).tongKH) + "</td> <td  style=\"color:blue;\">" + htmlText(list.get(i).diemKH) + "</td> <td  style=\"color:blue;\">" + htmlText(list.get(i).skukh) + "</td></tr>";
                        heading += heading_kh;
                        tenKH_truoc = khTen;
                        flag_khachhang = false;
                    }
                }
            }
            // The grand-total row comes from the first element, so list must be non-empty; both
            // callers check the size before calling.
            tongHTML = "" + "<tr>" + " <td></td>" + " <td style=\"font-weight:bold;background: #FFFFFF;\">" + Model.dfInt.format(list.get(0).tongcong) + "</td>" + " <td style=\"font-weight:bold;background: #FFFFFF;\">" + htmlText(list.get(0).tongDiem) + "</td>" + " <td style=\"font-weight:bold;background: #FFFFFF;\">" + htmlText(list.get(0).sku) + "</td></tr>";

            InputStream is = getAssets().open("BaoCaoDoanhSoTrongNgay.htm");

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String str = new String(buffer);
            // The template's placeholder tokens are replaced with the generated rows and the
            // totals row.
            str = str.replace("____CONTENT____", heading);
            str = str.replace("____TONGTIEN____", tongHTML);

            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setSupportZoom(true);
            webview.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
        } catch (IOException e) {
            Log.d("DoanhSoTrongNgayActivity", "TaoGiaoDien: Exception Message = " + e.getMessage());
        }
    }

    /**
     * Escapes HTML special characters after String.valueOf, so a null value is shown as the text
     * "null".
     */
    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Builds the autocomplete entries from khList. Entry 0 shows only the name; every other entry
     * shows name, phone (a space when blank) and code, with "(*)" prefixed when davt is not "0".
     */
    public void TaiThongTinKhachHang_TheoTuyen_autocomplete() {
        String[] mangkh = new String[this.khList.size()];
        Log.d("vvvvvvv", "dddddddd");
        for (int i = 0; i < khList.size(); i++) {
            KhachHang kh = khList.get(i);
            if (i > 0) {
                if (kh.davt.equals("0")) {
                    mangkh[i] = " " + kh.getTenKh() + " -- " + (kh.getSodienthoai().equals("") ? " " : kh.getSodienthoai()) + " -- " + kh.getMaKh();
                } else {
                    mangkh[i] = " (*)" + kh.getTenKh() + " -- " + (kh.getSodienthoai().equals("") ? " " : kh.getSodienthoai()) + " -- " + kh.getMaKh();
                }
            } else {
                mangkh[i] = kh.getTenKh();
            }
        }
        // myListKH is replaced with a new list in the same order as mangkh, which keeps it
        // index-aligned with khList.
        Collections.addAll(this.myListKH = new ArrayList<String>(), mangkh);

        FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<String>(BaoCaoDoanhSoTrongNgayActivity.this, R.layout.option_dropdown, mangkh);
        autoKH.setTextSize(16);
        autoKH.setDropDownWidth(LayoutParams.WRAP_CONTENT);
        autoKH.setAdapter(adapter);
        // A very high threshold while the default text is set keeps that text from opening the
        // suggestion list; the threshold is then restored to 1.
        autoKH.setThreshold(1000);
        // Index 0 exists because the caller only comes here when khList is non-empty.
        autoKH.setText(myListKH.get(0));
        autoKH.setThreshold(1);
    }

    /**
     * Requests the customer list for a route and the user's own nppId. A non-empty result fills
     * the autocomplete, and an empty or null one shows a message. Any exception in the callback is
     * caught and ignored, so khList may keep partial state.
     */
    private void TaiThongTinKhachHang_TheoTuyen(String tbhId) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("ddkdId", info.ddkdId);
        params.put("tbhId", tbhId);
        params.put("nppId", info.nppId);
        MyAsyncTask async = new MyAsyncTask(info, params, "getKhachHangList", true, BaoCaoDoanhSoTrongNgayActivity.this);

        async.setOnResultsListener(new GetResponse() {

            public void getData(String data, boolean result) {
                try {
                    Log.d("Response", "----------" + data);
                    if (result) {
                        khList = KhachHang.getKhList(data);
                        if (khList != null && khList.size() > 0) {
                            TaiThongTinKhachHang_TheoTuyen_autocomplete();
                        } else {
                            ThongBao("Thông Báo", "Không thể tải thông tin khách hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
                        }
                    }
                } catch (Exception ex) {
                }
            }
        });
        async.execute();
    }

    public static List<Tuyenbanhang> tbhList = new ArrayList<Tuyenbanhang>();

    /**
     * A spinner adapter over a fixed label array. Every call creates a new TextView instead of
     * reusing convertView: dropdown rows use 18sp text, and the collapsed view is centered at 16sp
     * with a down-arrow drawable at its end.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private final Context context;
        private String[] items;

        public CustomSpinnerAdapter(Context context, String[] objects) {
            this.items = objects;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, since the labels carry no ids of their own.
            return position;
        }

        // Hiển thị mỗi item trong danh sách dropdown
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(BaoCaoDoanhSoTrongNgayActivity.this);
            textView.setPadding(16, 16, 16, 16);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(items[position]);
            textView.setTextColor(Color.parseColor("#000000"));
            return textView;
        }

        // Hiển thị mục đã chọn
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(BaoCaoDoanhSoTrongNgayActivity.this);

            textView.setGravity(Gravity.CENTER);
            textView.setPadding(16, 16, 16, 16);
            textView.setTextSize(16);

            // The arrow drawable is placed at the end of the text so the closed spinner looks like
            // a dropdown.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            textView.setText(items[position]);
            textView.setTextColor(Color.parseColor("#000000"));

            return textView;
        }
    }

}
