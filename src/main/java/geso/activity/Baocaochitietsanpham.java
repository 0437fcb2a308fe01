/*
 * Fetches a per-product report for a from/to date range and shows it as rows plus a total row in
 * LvKqbc through AdapterBCDSSP. Two day spinners, each with previous/next month buttons that
 * rebuild its day list, keep now and now2 as yyyy-MM-dd strings, and the search button sends them
 * with info.ddkdId to the BaoCao_chitietsp service. A group spinner backed by CustomSpinnerAdapter
 * sets manhom by position in listnhomsp, which Loadnhomsp can refill from getDSNhomsp. Two date
 * labels open picker dialogs that share the year/month/day fields, and TaoGiaoDien can render
 * customer-grouped rows from the stored raw reply into an HTML asset in the WebView.
 */
package geso.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import geso.Adapter.AdapterBCDSSP;
import geso.best.pdaichnhannew.R;
import geso.model.BaoCaoDoanhSo;
import geso.model.KhachHang;
import geso.model.Model;
import geso.model.Nhomsp;
import geso.model.data_BCDSSP;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Baocaochitietsanpham extends RootActivity{
    List<BaoCaoDoanhSo> list;
    Button btnSearch = null;
    WebView webview = null;
    ImageButton btnRemoveSanPham = null;
    String khId = "";
    Button backBtn;
    Spinner spinnerNgay = null;
    Button btnTruoc = null;
    Button btnSau = null;
    /**
     * Month is 1-based here (1..12), unlike Calendar.MONTH; ngay is the day picked in spinnerNgay
     * and is reset to 1 whenever the month buttons move the month.
     */
    int ngay, thang, nam;
    Spinner spinnerNgay2 = null;
    Button btnTruoc2 = null;
    Button btnSau2 = null;
    /**
     * Second range, kept apart from the first so the from and to months can differ; same 1-based
     * month rule.
     */
    int ngay2, thang2, nam2;
    /**
     * Captured once when the activity object is built; setSearchResource reads the starting day,
     * month and year of both ranges from it.
     */
    Calendar cal = Calendar.getInstance();
    ArrayAdapter<String> ngayAa = null;
    List<String> ngayArr = null;
    ArrayAdapter<String> ngayAa2 = null;
    List<String> ngayArr2 = null;
    Spinner spinnerTbh;

    String[] tbhArr;

    /**
     * Static, so the list is shared by every instance of this activity and outlives any one of
     * them.
     */
    public static List<KhachHang> khList = new ArrayList<KhachHang>();

    public static List<String> myListKH = new ArrayList<String>();

    /**
     * Shared by both date picker dialogs; month is 0-based as Calendar and DatePicker use it, so
     * anything that shows it adds 1 first.
     */
    private int year;
    private int month;
    private int day;

    private DatePicker dpResult;
    private TextView tvDisplayDate;
    private TextView tvDisplayDate2;
    /**
     * Ids passed to showDialog; onCreateDialog switches on them to choose which listener the new
     * dialog gets.
     */
    static final int DATE_DIALOG_ID = 9999;
    static final int DATE_DIALOG_ID2 = 9998;
    private static final String TAG = "BaoCaoDSTheoNhom";
    TextView tvtongdoanhthu;

    /**
     * Builds a yyyy-MM-dd string by padding day and month to two digits; the year is not padded.
     * thang must already be 1-based, so callers holding a Calendar month add 1 first. For ngay 5
     * and thang 3 the result ends in -03-05.
     */
    public String toNgay(int ngay, int thang, int nam) {
        String n, t, na = "";
        if (ngay > 9)
            n = ngay + "";
        else
            n = "0" + ngay;
        if (thang > 9)
            t = thang + "";
        else
            t = "0" + thang;
        na = nam + "";
        return na + "-" + t + "-" + n;
    }

    /**
     * now and now2 are the from and to dates sent as tungay and denngay; the day spinner listeners
     * overwrite them with the selected entry, while the date labels never touch them.
     */
    String now = "";
    String now2 = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baocaodssp);
        webview = (WebView) findViewById(R.id.webview);

        tvtongdoanhthu = (TextView) findViewById(R.id.idtt);


        backBtn = (Button) findViewById(R.id.btnBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // lich
        khId = "";

        // Order matters: setSearchResource creates the day lists before khoitaoLich clears and
        // fills them, and both methods need setContentView to have run so findViewById finds their
        // views.
        setCurrentDateOnView();
        setSearchResource();


        spinnerTbh = (Spinner) findViewById(R.id.spinnerTbh);
        // Built from whatever listnhomsp holds at this moment; Loadnhomsp sets a fresh adapter
        // when its reply succeeds, and positions match listnhomsp because both are built in the
        // same order.
        String[] a = new String[listnhomsp.size()];
        for (int i = 0; i < listnhomsp.size(); i++) {
            a[i] = listnhomsp.get(i).getTennhom();
        }
        final CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(this, a);
        spinnerTbh.setAdapter(adapter);
        spinnerTbh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes listnhomsp directly, so the spinner must be built from that
                // same list; after Loadnhomsp, picking the placeholder at index 0 gives manhom
                // "-1".
                manhom = listnhomsp.get(position).getIdnhom();
                Log.d("manhomcho ",manhom);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without info.ddkdId the request is not sent and a dialog asks the user to log in
                // again.
                if(info.ddkdId != null){
                    TaiThongTin(now,now2,manhom);
                }else{
                    Model.ThongBao(Baocaochitietsanpham.this, "Thông báo", "Bị mất dữ liệu đăng nhập, vui lòng đăng nhập lại");
                }

            }
        });
        LvKqbc = (ListView) findViewById(R.id.LvKqbc);
        // Starts empty so the list shows nothing until a search succeeds.
        dataModels = new ArrayList<>();
        new data_BCDSSP();
        // this. is required because the local CustomSpinnerAdapter named adapter, declared above,
        // shadows the field inside onCreate.
        this.adapter = new AdapterBCDSSP(dataModels, getApplicationContext());
        LvKqbc.setAdapter(this.adapter);
    }

    /**
     * Group id chosen in spinnerTbh; stays empty until a selection is made.
     */
    String manhom = "";
    int tt = 0;
    /**
     * Clears listkh and the stored reply, then sends the range and info.ddkdId to
     * BaoCao_chitietsp; nhomsp goes only into the log line, and sanpham_fk is sent empty. The
     * reply comes back through getData with the raw text and a success flag.
     */
    private void TaiThongTin(String tungay, String denngay,String nhomsp) {
        listkh.clear();
        // Null marks that no reply has been stored for this request; getData sets it only on
        // success.
        ketquabaocaonhoms=null;
        // LinkedHashMap keeps the parameters in insertion order.
        final Map<String, Object> rawParams = new LinkedHashMap<String, Object>();
        rawParams.put("tungay", tungay);
        rawParams.put("denngay", denngay);
        rawParams.put("ddkdid", info.ddkdId);
        rawParams.put("sanpham_fk", "");

        Log.d("BaoCao_chitietsp", tungay + " " + denngay + " " + nhomsp + " " + LoginActivity.info.ddkdId);

        MyAsyncTask task = new MyAsyncTask(info, rawParams, "BaoCao_chitietsp", true, this);
        task.setOnResultsListener(new GetResponse() {
            @Override
            public void getData(String data, boolean success) {
                try {
                    Log.d("Response BaoCao_nhomsp", "----------" + data);
                    // On failure nothing changes, so the list keeps showing the previous result.
                    if (success == true) {
                        ketquabaocaonhoms = data;




                        // The reply must be a JSON array of objects with ten, SOLUONG, doanhso and
                        // diem; a missing key or non-numeric doanhso throws, and because the
                        // adapter is only replaced after the loop, the whole reply is dropped.
                        JSONArray jsan =new JSONArray(ketquabaocaonhoms);
                        dataModels = new ArrayList<>();

                        double tong = 0 ;

                        for(int i=0;i<jsan.length();i++){
                            data_BCDSSP nhomspc = new data_BCDSSP();
                            // Keys cross over to differently named setters: ten goes to Ma and
                            // SOLUONG to Ten, so AdapterBCDSSP shows them under those fields.
                            nhomspc.setMa(jsan.getJSONObject(i).getString("ten"));
                            nhomspc.setTen(jsan.getJSONObject(i).getString("SOLUONG"));
                            nhomspc.setDs(jsan.getJSONObject(i).getString("doanhso"));
                            nhomspc.setDiem(jsan.getJSONObject(i).getString("diem"));
                            dataModels.add(nhomspc);

                            // Running total of doanhso; for rows with 1000 and 500.5, tong ends at
                            // 1500.5.
                            tong = tong + Double.parseDouble(jsan.getJSONObject(i).getString("doanhso"));

                        }

                        Log.d(TAG,"getData: vao day");
                        // Footer row appended after the data rows with no diem set; tong+"" keeps
                        // Double formatting, so a total of 1500 shows as 1500.0.
                        data_BCDSSP nhomspc1 = new data_BCDSSP();
                        nhomspc1.setMa("Tổng cộng");
                        nhomspc1.setTen("");
                        nhomspc1.setDs(tong+"");

                        dataModels.add(nhomspc1);

                        // A new adapter is built because dataModels now points to a fresh list.
                        adapter = new AdapterBCDSSP(dataModels, getApplicationContext());
                        LvKqbc.setAdapter(adapter);
                    }
                } catch (Exception ex){
                    // Any parse or format error ends the callback quietly and the screen keeps
                    // what it showed.
                    return;
                }
            }
        });
        task.execute();
    }

    /**
     * Renders ketquabaocaonhoms as HTML: for each customer in listkh it sums doanhso over reply
     * rows with the same makh, writes a highlighted header row with count and total, then one
     * white row per matching product, and puts the rows into the ____CONTENT____ placeholder of
     * the BaoCaoNhomSp.htm asset. It expects a non-null JSON array with makh, masp, tensp, soluong
     * and doanhso keys.
     */
    private void TaoGiaoDien() {

        // Blanks the WebView first; clearView is used only below API 18 (JELLY_BEAN_MR2), newer
        // releases load about:blank instead.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
            webview.clearView();
        else
            webview.loadUrl("about:blank");


        // Shows a toast but carries on; an empty string then fails JSON parsing and that
        // JSONException is only printed.
        if(ketquabaocaonhoms.length() < 1){
            Toast.makeText(this.getApplicationContext(),"không có dữ liệu",Toast.LENGTH_LONG).show();
        }

        JSONArray jsanarr = null;
        String rows ="";
        double tong = 0;
        try {
            jsanarr = new JSONArray(ketquabaocaonhoms);

            // Each customer scans the whole reply twice, once to total and count and once to emit
            // product rows, so the work grows with customers times rows.
            for(int i=0;i<listkh.size();i++){
                //tong tien
                double tongds=0;
                int dem=0;
                for(int j=0;j<jsanarr.length();j++){
                    if(jsanarr.getJSONObject(j).getString("makh").equals(listkh.get(i).getMakh()) ){
                        tongds=tongds+Double.parseDouble(jsanarr.getJSONObject(j).getString("doanhso"));
                        dem++;
                    }
                    Log.e("xxxx",dem+"");
                }
                // Customers whose doanhso sums to exactly zero get neither a header nor product
                // rows.
                if(tongds!=0){
                    // The (int) cast truncates before dfInt formats it, so a total of 1234.9 is
                    // shown as 1234.
                    rows+="<tr  style=\"font-weight:bolder;background:#FFFFCC;\"> <td >"+listkh.get(i).getMakh()+"-"+listkh.get(i).getTenkh()+"</td> " +
                            "<td >"+dem+"</td> <td >"+Model.dfInt.format((int) tongds)+"</td></tr>";
                    tong +=tongds;
                    // Rewritten after each customer, so the label ends with the sum over every
                    // customer that had a nonzero total.
                    tvtongdoanhthu.setText(Model.dfInt.format((int) tong).toString());
                    for(int j=0;j<jsanarr.length();j++){
                        if( jsanarr.getJSONObject(j).getString("makh").equals(listkh.get(i).getMakh())){
                            rows+="<tr style=\"background:#FFFFFF;\"> <td >"+jsanarr.getJSONObject(j).getString("masp")+"-"+jsanarr.getJSONObject(j).getString("tensp")+"</td> " +
                                    "<td  style=\"color:blue;\">"+jsanarr.getJSONObject(j).getString("soluong")+"</td> " +
                                    "<td  style=\"color:blue;\">"+Model.dfInt.format((int)Double.parseDouble(jsanarr.getJSONObject(j).getString("doanhso")))+"</td></tr>";
                        }
                    }

                }


            }



            InputStream in2 = getAssets().open("BaoCaoNhomSp.htm");
            int size2 = in2.available();
            byte[] buffer2 = new byte[size2];
            in2.read(buffer2);
            in2.close();

            String dirdata2 = new String(buffer2);
            // replace inserts the row content literally, so a "$" or "\" in it is kept as it is.
            dirdata2 = dirdata2.replace("____CONTENT____", rows);

            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setSupportZoom(true);

            webview.loadDataWithBaseURL(null,dirdata2, "text/html", "utf-8", null);
        } catch (IOException e) {
            // An IOException while reading the asset falls back to showing the MSG field of the
            // reply's first object in a dialog.
            try {
                JSONArray jsanarr2 = new JSONArray(ketquabaocaonhoms);

                Model.ThongBao(Baocaochitietsanpham.this, "Thông báo", jsanarr2.getJSONObject(0).getString("MSG"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Raw text of the last successful BaoCao_chitietsp reply; TaoGiaoDien parses it.
     */
    String ketquabaocaonhoms = "";
    ListView LvKqbc ;

    /**
     * Backs LvKqbc; each successful search replaces it with a fresh list.
     */
    ArrayList<data_BCDSSP> dataModels ;
    private AdapterBCDSSP adapter;
    /**
     * Wires the two date labels to open their picker dialogs, sets both labels to today and
     * initialises dpResult to the same day, which also fills the shared year/month/day the dialogs
     * start from.
     */
    public void setCurrentDateOnView() {

        tvDisplayDate = (TextView) findViewById(R.id.tvDate);
        tvDisplayDate2 = (TextView) findViewById(R.id.tvDate2);
        tvDisplayDate.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View arg0) {
                showDialog(DATE_DIALOG_ID);
            }
        });
        tvDisplayDate2.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View arg0) {
                showDialog(DATE_DIALOG_ID2);
            }
        });
        dpResult = (DatePicker) findViewById(R.id.dpResult);

        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        tvDisplayDate.setText(toNgay(day, month + 1, year));
        tvDisplayDate2.setText(toNgay(day, month + 1, year));
        dpResult.init(year, month, day, null);

    }
    /**
     * Runs the first time showDialog uses an id; the activity then reuses that dialog, so each
     * dialog starts at whatever year/month/day held when it was first opened. Unknown ids return
     * null.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, datePickerListener, year,
                        month, day);
            case DATE_DIALOG_ID2:
                return new DatePickerDialog(this, datePickerListener2, year,
                        month, day);
        }
        return null;
    }
    /**
     * Both listeners write the same year/month/day, so a date picked in one dialog becomes the
     * start date of the other if that one has not been created yet. Only the label changes; now
     * and now2 still come from the day spinners.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth2, int selectedDay) {

            // month stays 0-based as the picker reports it; the label adds 1.
            year = selectedYear;
            month = selectedMonth2;
            day = selectedDay;
            // set selected date into textview
            tvDisplayDate.setText(toNgay(day, month + 1, year));

            // Keeps dpResult on the last picked date; no change listener is attached to it.
            dpResult.init(year, month, day, null);
        }
    };

    /**
     * Same as datePickerListener but writes tvDisplayDate2.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener2 = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth2, int selectedDay) {

            year = selectedYear;
            month = selectedMonth2;
            day = selectedDay;
            // set selected date into textview
            tvDisplayDate2.setText(toNgay(day, month + 1, year));

            dpResult.init(year, month, day, null);
        }
    };

    /**
     * Wires previous/next month buttons for both ranges, loads the starting date into both ranges
     * and builds both day spinners. Each button resets its day to 1, moves the month with year
     * wrap, and rebuilds its spinner through khoitaoLich or khoitaoLich2.
     */
    public void setSearchResource() {

        btnTruoc = (Button) findViewById(R.id.btnTruoc);
        btnSau = (Button) findViewById(R.id.btnSau);
        spinnerNgay = (Spinner) findViewById(R.id.spinnerNgay);

        btnTruoc2 = (Button) findViewById(R.id.btnTruoc2);
        btnSau2 = (Button) findViewById(R.id.btnSau2);
        spinnerNgay2 = (Spinner) findViewById(R.id.spinnerNgay2);

        btnTruoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ngay = 1;
                // Wraps from January to December of the year before: thang 1, nam N becomes thang
                // 12, nam N-1.
                if (thang <= 1) {
                    thang = 12;
                    nam--;
                } else {
                    thang--;
                }
                khoitaoLich();
            }
        });

        btnSau.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ngay = 1;
                // Wraps from December to January of the following year: thang 12, nam N becomes
                // thang 1, nam N+1.
                if (thang >= 12) {
                    thang = 1;
                    nam++;
                } else {
                    thang++;
                }
                khoitaoLich();
            }
        });
        // spinner thang 2
        btnTruoc2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ngay2 = 1;
                if (thang2 <= 1) {
                    thang2 = 12;
                    nam2--;
                } else {
                    thang2--;
                }
                khoitaoLich2();
            }
        });

        btnSau2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ngay2 = 1;
                if (thang2 >= 12) {
                    thang2 = 1;
                    nam2++;
                } else {
                    thang2++;
                }
                khoitaoLich2();
            }
        });

        // Calendar.MONTH is 0-based, hence +1 to match toNgay and khoitaoLich.
        thang = cal.get(Calendar.MONTH) + 1;
        nam = cal.get(Calendar.YEAR);
        ngay = cal.get(Calendar.DAY_OF_MONTH);
        now = toNgay(ngay, thang, nam);
        thang2 = cal.get(Calendar.MONTH) + 1;
        nam2 = cal.get(Calendar.YEAR);
        ngay2 = cal.get(Calendar.DAY_OF_MONTH);
        // Built from the first range's fields, which hold the same values as ngay2, thang2 and
        // nam2 at this point.
        now2 = toNgay(ngay, thang, nam);
        // The lists must exist before khoitaoLich and khoitaoLich2 clear them; the null checks
        // keep lists the adapters already wrap if this runs again.
        if (ngayArr == null)
            ngayArr = new ArrayList<String>();
        if (ngayArr2 == null)
            ngayArr2 = new ArrayList<String>();

        khoitaoLich();
        khoitaoLich2();
    }

    /**
     * After Loadnhomsp, index 0 holds the placeholder; the spinner listener reads this list by
     * position.
     */
    List<Nhomsp> listnhomsp = new ArrayList<Nhomsp>();
    /**
     * Fetches groups from getDSNhomsp with no parameters, rebuilds listnhomsp with the placeholder
     * first and one Nhomsp per reply object (manhom, tennhom), then sets a new
     * CustomSpinnerAdapter over the names in the same order. Any exception, including a reply that
     * is not an array, ends the callback with no message.
     */
    private void Loadnhomsp() {
        final Map<String, Object> rawParams = new LinkedHashMap<String, Object>();

        MyAsyncTask task = new MyAsyncTask(info, rawParams, "getDSNhomsp", true, this);
        task.setOnResultsListener(new GetResponse() {
            @Override
            public void getData(String data, boolean success) {
                try {
                    Log.d("Response getDSNhomsp", "----------" + data);
                    // Each pair of spaces is removed before parsing, so three spaces in a row
                    // leave one.
                    data = data.replace("  ", "");
                    if (success == true) {
                        JSONArray jsan = new JSONArray(data);
                        listnhomsp = new ArrayList<Nhomsp>();
                        // With the placeholder at position 0, reply group i appears at spinner
                        // position i+1.
                        listnhomsp.add(0, new Nhomsp("-1","Chọn Nhóm sp"));

                        for (int i = 0; i < jsan.length(); i++) {
                            Nhomsp pn = new Nhomsp();
                            pn.setIdnhom(jsan.getJSONObject(i).getString("manhom"));
                            pn.setTennhom(jsan.getJSONObject(i).getString("tennhom"));
                            listnhomsp.add(pn);
                        }

                        String[] a = new String[listnhomsp.size()];
                        for (int i = 0; i < listnhomsp.size(); i++) {
                            a[i] = listnhomsp.get(i).getTennhom();
                        }
                        final CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(Baocaochitietsanpham.this, a);
                        spinnerTbh.setAdapter(adapter);
                    }
                } catch (Exception ex){
                    return;
                }
            }
        });
        task.execute();
    }
    /**
     * Fills ngayArr with one toNgay string per day of thang/nam, binds it to spinnerNgay, then
     * selects ngay if it fits the month or the first day otherwise. The adapter and its listener
     * are made only on the first call; later calls refill the same list object and call
     * notifyDataSetChanged.
     */
    public void khoitaoLich() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, thang - 1);
        calendar.set(Calendar.YEAR, nam);
        // Day is set to 1 before asking for the month length; otherwise, on the 31st, moving to a
        // 30-day month would roll the calendar into the next month and return that month's length.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        int lastDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        Log.d("Map.khoitaoLich", "lastDayOfMonth = " + lastDayOfMonth);
        ngayArr.clear();
        // For a 30-day month this adds 30 entries, the first ending in -01 and the last in -30.
        for (int i = 1; i < lastDayOfMonth + 1; i++) {
            ngayArr.add(toNgay(i, thang, nam));
        }

        if (ngayAa == null) {
            ngayAa = new ArrayAdapter<String>(Baocaochitietsanpham.this,
                    android.R.layout.simple_spinner_item, ngayArr);
            ngayAa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerNgay.setAdapter(ngayAa);
            spinnerNgay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is day 1; now takes the selected string, so this listener keeps
                    // the request's from date in step with the spinner.
                    ngay = position + 1;
                    now = spinnerNgay.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            ngayAa.notifyDataSetChanged();
            spinnerNgay.setAdapter(ngayAa);
        }

        // ngay is today's day on start and 1 after a month button, so on start today is
        // preselected and after a month change the first day is.
        if (ngay >= 1 && ngay <= lastDayOfMonth) {
            spinnerNgay.setSelection(ngay - 1);
        } else {
            spinnerNgay.setSelection(0);
        }
    }

    /**
     * Same as khoitaoLich for the second range, working on thang2, nam2, ngay2, ngayArr2 and
     * spinnerNgay2 and updating now2.
     */
    public void khoitaoLich2() {
        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(Calendar.MONTH, thang2 - 1);
        calendar2.set(Calendar.YEAR, nam2);
        calendar2.set(Calendar.DAY_OF_MONTH, 1);
        calendar2.set(Calendar.DAY_OF_MONTH, calendar2.getActualMaximum(Calendar.DAY_OF_MONTH));
        int lastDayOfMonth = calendar2.get(Calendar.DAY_OF_MONTH);
        Log.d("Map.khoitaoLich", "lastDayOfMonth = " + lastDayOfMonth);
        ngayArr2.clear();
        for (int i = 1; i < lastDayOfMonth + 1; i++) {
            ngayArr2.add(toNgay(i, thang2, nam2));
        }
        if (ngayAa2 == null) {
            ngayAa2 = new ArrayAdapter<String>(
                    Baocaochitietsanpham.this, android.R.layout.simple_spinner_item,
                    ngayArr2);
            ngayAa2
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerNgay2.setAdapter(ngayAa2);
            spinnerNgay2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    ngay2 = position + 1;
                    now2 = spinnerNgay2.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            ngayAa2.notifyDataSetChanged();
            spinnerNgay2.setAdapter(ngayAa2);
        }
        if (ngay2 >= 1 && ngay2 <= lastDayOfMonth) {
            spinnerNgay2.setSelection(ngay2 - 1);
        } else {
            spinnerNgay2.setSelection(0);
        }
    }
    /**
     * Customers that TaoGiaoDien groups reply rows under, matched on makh; TaiThongTin empties it
     * before each request.
     */
    List<khachhang> listkh = new ArrayList<Baocaochitietsanpham.khachhang>();
    /**
     * A name and code pair; the no-argument constructor leaves both null.
     */
    private class khachhang{
        String tenkh;
        String makh;


        public khachhang(String tenkh, String makh) {
            super();
            this.tenkh = tenkh;
            this.makh = makh;
        }
        public String getTenkh() {
            return tenkh;
        }
        public void setTenkh(String tenkh) {
            this.tenkh = tenkh;
        }
        public String getMakh() {
            return makh;
        }
        public void setMakh(String makh) {
            this.makh = makh;
        }
        public khachhang(){

        }
    }
    /**
     * Backs a spinner with a plain string array, using the position as item id. Each call builds a
     * new black-text TextView without reusing convertView; the closed view is centred with a
     * down-arrow drawable on the right, and drop-down rows use larger, vertically centred text.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        private final Context activity;
        private String[] items;

        public CustomSpinnerAdapter(Context context, String[] items) {

            this.items = items;
            activity = context;
        }

        @Override
        public int getCount() {
            // items must not be null; an empty array gives a spinner with no entries.
            return items.length;
        }

        @Override
        public Object getItem(int i) {
            return items[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getDropDownView(int position, View convertView,ViewGroup parent) {
            TextView txt = new TextView(Baocaochitietsanpham.this);
            txt.setPadding(16,16,16,16);
            txt.setTextSize(18);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setText(items[position]);
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            TextView txt = new TextView(Baocaochitietsanpham.this);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(16,16,16,16);
            txt.setTextSize(16);
            txt.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_down, 0);
            txt.setText(items[i]);
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }

    }
}
