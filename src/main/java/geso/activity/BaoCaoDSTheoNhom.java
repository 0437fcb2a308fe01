/*
 * Shows a report for one product group over a date range. onCreate wires two day spinners, a group
 * spinner and a search button, then asks the "getDSNhomsp" service for the groups. Each day
 * spinner lists every date of one month as yyyy-MM-dd, and its selection sets now or now2; the
 * previous and next buttons shift that month and rebuild the list. Search sends now, now2, the
 * selected manhom, the logged-in ddkdId and khId to "BaoCao_nhomsp", and the MSG string from a
 * successful reply is placed into an HTML asset shown in the WebView.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import geso.best.pdaichnhannew.R;
import geso.model.BaoCaoDoanhSo;
import geso.model.KhachHang;
import geso.model.Model;
import geso.model.Nhomsp;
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
import org.json.JSONObject;

/**
 * Keeps three separate sets of date state: nam/thang/ngay with now for the start day,
 * nam2/thang2/ngay2 with now2 for the end day, and year/month/day for the date dialogs and text
 * views, which the search never reads.
 */
public class BaoCaoDSTheoNhom extends RootActivity {

    TextView tvtongdoanhthu;
    private TextView tvDisplayDate;
    private TextView tvDisplayDate2;
    private DatePicker dpResult;
    private int year;
    private int month;
    private int day;
    static final int DATE_DIALOG_ID = 9999;
    static final int DATE_DIALOG_ID2 = 9998;
    Button btnSearch = null;
    WebView webview = null;
    ImageButton btnRemoveSanPham = null;
    String khId = "";
    String[] arrKH;
    AutoCompleteTextView autoKH;
    ImageButton btnRemovKH;
    private static final String TAG = "BaoCaoDSTheoNhom";
    Spinner spinnerTbh;
    Button backBtn;
    String [] tbhArr;
    Spinner spinnerNgay = null;
    Button btnTruoc = null;
    Button btnSau = null;
    Spinner spinnerNgay2 = null;
    Button btnTruoc2 = null;
    Button btnSau2 = null;
    int nam, thang, ngay, nam2, thang2, ngay2;
    Calendar cal = Calendar.getInstance();
    ArrayAdapter<String> ngayAa = null;
    List<String> ngayArr = null;
    ArrayAdapter<String> ngayAa2 = null;
    List<String> ngayArr2 = null;
    String now = "";
    String now2 = "";
    List<Nhomsp> listnhomsp = new ArrayList<Nhomsp>();
    List<khachhang> listkh = new ArrayList<>();
    String manhom = "";
    public static List<KhachHang> khList = new ArrayList<KhachHang>();
    public static List<String> myListKH = new ArrayList<String>();
    List<BaoCaoDoanhSo> list;
    int tt=0;
    /**
     * Raw report markup from the last successful reply; it is reset to empty before each request,
     * so a reply without RESULT "1" renders an empty report.
     */
    String ketquabaocaonhoms ="";
    /**
     * Pads day and month to two digits and joins them as yyyy-MM-dd, with thang 1-based; e.g.
     * toNgay(5, 3, 2024) gives "2024-03-05" and toNgay(12, 11, 2024) gives "2024-11-12". The year
     * is not padded.
     */
    public String toNgay(int ngay, int thang, int nam) {
        String ngayStr;
        if (ngay > 9) ngayStr = ngay + "";
        else ngayStr = "0" + ngay;

        String thangStr;
        if (thang > 9) thangStr = thang + "";
        else thangStr = "0" + thang;

        // yyyy-MM-dd
        return nam + "-" + thangStr + "-" + ngayStr;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baocaodsnhom);
        webview = (WebView) findViewById(R.id.webview);
        tvtongdoanhthu=(TextView)findViewById(R.id.idtt);
        backBtn = (Button) findViewById(R.id.btnBack);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // Within this class khId is only ever set to empty, so the report request sends khid as an
        // empty string.
        khId = "";

        // setSearchResource fills now and now2 and builds both day spinners, so the search button
        // already has a valid date range before the user touches anything.
        setCurrentDateOnView();
        setSearchResource();
        spinnerTbh = (Spinner) findViewById(R.id.spinnerTbh);

        // listnhomsp is still empty here, so this first adapter has no rows; Loadnhomsp installs a
        // filled adapter once the service answers.
        String [] arr = new String[listnhomsp.size()];
        for(int i=0;i<listnhomsp.size();i++){
            arr[i] =listnhomsp.get(i).getTennhom();
        }
        BaoCaoDSTheoNhom.CustomSpinnerAdapter spadapter = new BaoCaoDSTheoNhom.CustomSpinnerAdapter(this, arr);
        spinnerTbh.setAdapter(spadapter);
        autoKH = (AutoCompleteTextView) findViewById(R.id.autoKH);
        btnRemovKH = (ImageButton) findViewById(R.id.btnRemovKH);
        spinnerTbh.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes listnhomsp directly, so the adapter array must be built
                // from the same list in the same order; position 0 is the placeholder whose id is
                // "-1".
                manhom =listnhomsp.get(i).getIdnhom();
                Log.d("manhomcho ",manhom);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reads now, now2 and manhom at click time, so the request uses whatever the
                // spinners last selected.
                TaiThongTin(now, now2,manhom);
            }
        });
        Loadnhomsp();

    }
    /**
     * Posts the filters to "BaoCao_nhomsp" and renders the reply; LinkedHashMap keeps the
     * parameters in insertion order. If the task reports failure nothing is redrawn, and any
     * exception while parsing clears the total text and the WebView before trying to show a
     * message.
     */
    private void TaiThongTin(String tungay, String denngay, String nhomid) {
        listkh.clear();
        ketquabaocaonhoms="";
        Map<String, Object> rawParams = new LinkedHashMap<String, Object>();
        rawParams.put("tungay", tungay);
        rawParams.put("denngay", denngay);
        rawParams.put("ddkdid", LoginActivity.info.ddkdId);
        rawParams.put("nhomid",nhomid);
        rawParams.put("khid",khId);
        Log.d("BaoCao_nhomsp",tungay+" "+denngay+" "+nhomid+" "+LoginActivity.info.ddkdId);
        MyAsyncTask task = new MyAsyncTask(info, rawParams, "BaoCao_nhomsp", true, this);
        task.setOnResultsListener(new GetResponse() {
            public void getData(String data, boolean success) {
                try {
                    Log.d("Response BaoCao_nhomsp", "----------" + data);

                    if (success) {

                        // The reply must be a JSON array whose first object carries RESULT and,
                        // when RESULT is "1", the MSG report markup.
                        JSONArray jsArr = new JSONArray(data);
                        String result = jsArr.getJSONObject(0).getString("RESULT");
                        if (result.equals("1")) {

                            ketquabaocaonhoms = jsArr.getJSONObject(0).getString("MSG");

                        }
                        Log.d("BaoCaoDSTheoNhom", "getData: vao day");
                        // Runs for any RESULT; when it is not "1" the stored report is still
                        // empty, so TaoGiaoDien shows the no-data toast and an empty template.
                        TaoGiaoDien("");
                    }
                } catch (Exception e) {
                    tvtongdoanhthu.setText("");

                    // clearView is used below API 18, while newer versions blank the view by
                    // loading about:blank.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                    {
                        webview.clearView();
                    } else
                    {
                        webview.loadUrl("about:blank");
                    }
                    JSONArray jsArr = null;
                    try {
                        // Parses whatever report string was stored before the exception and shows
                        // the MSG of its first element in a dialog; if that parse fails too, only
                        // the stack trace is printed.
                        jsArr = new JSONArray(ketquabaocaonhoms);
                        String result = jsArr.getJSONObject(0).getString("MSG");
                        Model.ThongBao(BaoCaoDSTheoNhom.this, "Thông báo", result);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

            }
        });
        task.execute();
    }
    /**
     * Blanks the WebView, then reads the BaoCaoNhomSp.htm asset, puts the stored report string in
     * place of every ____CONTENT____ marker and loads the result.
     */
    private void TaoGiaoDien(String tt) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            webview.clearView();
        } else
        {
            webview.loadUrl("about:blank");
        }

        // An empty report only triggers the toast; the method carries on and loads the template
        // with an empty content marker.
        if (ketquabaocaonhoms.length() < 1) {


            Toast.makeText(getApplicationContext(),"không có dữ liệu", Toast.LENGTH_LONG).show();
        }
        String html = "";
        try {
            InputStream is;
            is = this.getAssets().open("BaoCaoNhomSp.htm");
            // The whole asset is read in a single read into a buffer sized by available().
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // new String(byte[]) decodes with the platform default charset.
            String template = new String(buffer);

            // fill the HTML template with the report content
            html += template.replace("____CONTENT____", ketquabaocaonhoms);
            // The report string goes into the page unescaped, so markup in MSG is rendered as
            // HTML, and JavaScript is enabled for that page.
            WebSettings webSettings = webview.getSettings();

            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            // A null base URL with an explicit utf-8 encoding loads the built page straight from
            // the string.
            webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

        } catch (IOException e) {

            // If the asset cannot be read, the method tries to show the report's MSG in a dialog
            // instead of the page.
            JSONArray jsArr = null;
            try {
                jsArr = new JSONArray(ketquabaocaonhoms);
                String result = jsArr.getJSONObject(0).getString("MSG");
                Model.ThongBao(this, "Thông báo", result);
                Log.d("DoanhSo", "Message = " + e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
    /**
     * Sets both date text views and dpResult to today and makes each text view open its own
     * DatePickerDialog; Calendar.MONTH is 0-based, hence month + 1 for display.
     */
    public void setCurrentDateOnView() {
        tvDisplayDate = (TextView) findViewById(R.id.tvDate);
        tvDisplayDate2 = (TextView) findViewById(R.id.tvDate2);
        tvDisplayDate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID);
            }
        });
        tvDisplayDate2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID2);
            }
        });

        dpResult = (DatePicker) findViewById(R.id.dpResult);


        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        // set current date into textview
        tvDisplayDate.setText(toNgay(day, month + 1, year));
        tvDisplayDate2.setText(toNgay(day, month + 1, year));

        // set current date into datepicker
        dpResult.init(year, month, day, null);

    }

    /**
     * Writes the picked date into the shared year/month/day, which onCreateDialog also uses to
     * seed both dialogs, and shows it in the first date text view.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            tvDisplayDate.setText(toNgay(day, month + 1, year));

            // Đặt ngày vào calendar
            dpResult.init(year, month, day, null);

        }
    };

    /**
     * Uses the same year/month/day fields as the first listener but updates only the second date
     * text view.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener2 = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            tvDisplayDate2.setText(toNgay(day, month + 1, year));

            // Đặt ngày vào calendar
            dpResult.init(year, month, day, null);

        }
    };
    /**
     * Maps DATE_DIALOG_ID and DATE_DIALOG_ID2 to pickers seeded with the current year/month/day;
     * any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                // Mở bộ chọn ngày
                return new DatePickerDialog(this, datePickerListener, year,
                        month, day);
            case DATE_DIALOG_ID2:
                // Mở bộ chọn ngày
                return new DatePickerDialog(this, datePickerListener2, year,
                        month, day);
        }
        return null;
    }
    /**
     * Finds the month navigation views, attaches month-shift handlers, seeds both ranges from cal
     * and builds both day spinners.
     */
    public void setSearchResource() {
        btnTruoc = (Button) findViewById(R.id.btnTruoc);
        btnSau = (Button) findViewById(R.id.btnSau);
        spinnerNgay = (Spinner) findViewById(R.id.spinnerNgay);
        btnTruoc2 = (Button) findViewById(R.id.btnTruoc2);
        btnSau2 = (Button) findViewById(R.id.btnSau2);
        spinnerNgay2 = (Spinner) findViewById(R.id.spinnerNgay2);

        btnTruoc.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resetting the day to 1 makes the rebuilt spinner select the first day of the new
                // month. The month wraps with the year: thang 1 of 2024 becomes thang 12 of 2023.
                ngay = 1;
                if (thang <= 1) {
                    thang = 12;
                    nam--;
                } else
                    thang--;
                khoitaoLich();
            }
        });

        btnSau.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // From thang 12 of 2023 this gives thang 1 of 2024; other months simply increase
                // by one.
                ngay = 1;
                if (thang >= 12) {
                    thang = 1;
                    nam++;
                } else
                    thang++;
                khoitaoLich();
            }
        });

        btnTruoc2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ngay2 = 1;
                if (thang2 <= 1) {
                    thang2 = 12;
                    nam2--;
                } else
                    thang2--;
                khoitaoLich2();
            }
        });

        btnSau2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ngay2 = 1;
                if (thang2 >= 12) {
                    thang2 = 1;
                    nam2++;
                } else
                    thang2++;
                khoitaoLich2();
            }
        });

        // Both ranges start from cal, the Calendar captured when the activity object was created,
        // so they begin on the same day.
        thang = cal.get(Calendar.MONTH) + 1;
        nam = cal.get(Calendar.YEAR);
        ngay = cal.get(Calendar.DATE);
        now = toNgay(ngay, thang, nam);

        thang2 = cal.get(Calendar.MONTH) + 1;
        nam2 = cal.get(Calendar.YEAR);
        ngay2 = cal.get(Calendar.DATE);
        // At this point ngay/thang/nam equal ngay2/thang2/nam2, so now2 starts as the same date as
        // now.
        now2 = toNgay(ngay, thang, nam);

        // The lists are created once because the adapters hold references to them; khoitaoLich
        // clears and refills them rather than replacing them.
        if (ngayArr == null) ngayArr = new ArrayList<String>();

        if (ngayArr2 == null) ngayArr2 = new ArrayList<String>();

        khoitaoLich();
        khoitaoLich2();
    }
    /**
     * Requests the product groups with no parameters, rebuilds listnhomsp with a "-1" placeholder
     * at index 0 followed by the returned manhom/tennhom pairs, and installs a new spinner
     * adapter. Any exception is swallowed, leaving the previous list and adapter in place.
     */
    private void Loadnhomsp() {
        Map<String, Object> rawParams = new LinkedHashMap<String, Object>();

        MyAsyncTask task = new MyAsyncTask(info, rawParams, "getDSNhomsp", true, this);
        task.setOnResultsListener(new GetResponse() {
            public void getData(String data, boolean success) {
                try {
                    Log.d("Response getDSNhomsp", "----------" + data);
                    JSONArray jsarr;
                    JSONObject jsObj;

                    // Removes every pair of spaces from the raw reply before parsing, including
                    // any inside group names.
                    data = data.replace("  ", "");
                    if (success) {
                        jsarr = new JSONArray(data);
                        // A new list object replaces the old one; the selection listener reads the
                        // field on every call, so it sees this list.
                        listnhomsp = new ArrayList<Nhomsp>();
                        listnhomsp.add(0, new Nhomsp("-1", "Chọn Nhóm sp"));
                        for (int i = 0; i < jsarr.length(); i++) {
                            Nhomsp nsp = new Nhomsp();
                            jsObj = jsarr.getJSONObject(i);
                            nsp.setIdnhom(jsObj.getString("manhom"));
                            nsp.setTennhom(jsObj.getString("tennhom"));
                            listnhomsp.add(nsp);
                        }
                        String [] arr = new String[listnhomsp.size()];
                        for(int i=0;i<listnhomsp.size();i++){
                            arr[i] =listnhomsp.get(i).getTennhom();
                        }
                        CustomSpinnerAdapter spadapter = new CustomSpinnerAdapter(BaoCaoDSTheoNhom.this, arr);
                        // The new adapter's array is built from listnhomsp in the same order,
                        // which keeps spinner positions matching list indexes.
                        spinnerTbh.setAdapter(spadapter);



                    }
                } catch (Exception er) {

                }

            }
        });
        task.execute();
    }

    /**
     * Fills the first day spinner with every date of month thang in year nam. The day is set to 1
     * before the maximum is computed so the month cannot roll over; e.g. thang 2, nam 2024 gives
     * 29 entries from "2024-02-01" to "2024-02-29".
     */
    public void khoitaoLich() {
        Calendar mycal = Calendar.getInstance();
        mycal.set(Calendar.MONTH, thang - 1);
        mycal.set(Calendar.YEAR, nam);
        mycal.set(Calendar.DAY_OF_MONTH, 1);
        mycal.set(Calendar.DAY_OF_MONTH,
                mycal.getActualMaximum(Calendar.DAY_OF_MONTH));
        int lastDayOfMonth = mycal.get(Calendar.DATE);
        Log.d("Map.khoitaoLich", "lastDayOfMonth = " + lastDayOfMonth);
        ngayArr.clear();
        for (int i = 1; i < lastDayOfMonth + 1; i++) {
            ngayArr.add(toNgay(i, thang, nam));
        }

        // The adapter and listener are created only on the first call; later calls reuse the
        // refilled ngayArr, notify the adapter and attach it again.
        if (ngayAa == null) {
            ngayAa = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, ngayArr);
            ngayAa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerNgay.setAdapter(ngayAa);

            spinnerNgay.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // ngay stores the 1-based position so a later rebuild can keep the same day,
                    // and now takes the displayed yyyy-MM-dd string used by the search.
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

        // Keeps the previous day when it exists in the new month, otherwise selects the first;
        // e.g. ngay 31 in a 30-day month selects index 0.
        if (ngay >= 1 && ngay <= lastDayOfMonth) spinnerNgay.setSelection(ngay - 1);
        else spinnerNgay.setSelection(0);
    }

    /**
     * Does the same for the end date, using thang2/nam2/ngay2, ngayArr2 and spinnerNgay2, and
     * feeds now2.
     */
    public void khoitaoLich2() {
        Calendar mycal = Calendar.getInstance();
        mycal.set(Calendar.MONTH, thang2 - 1);
        mycal.set(Calendar.YEAR, nam2);
        mycal.set(Calendar.DAY_OF_MONTH, 1);
        mycal.set(Calendar.DAY_OF_MONTH,
                mycal.getActualMaximum(Calendar.DAY_OF_MONTH));
        int lastDayOfMonth = mycal.get(Calendar.DATE);
        Log.d("Map.khoitaoLich", "lastDayOfMonth = " + lastDayOfMonth);
        ngayArr2.clear();
        for (int i = 1; i < lastDayOfMonth + 1; i++) {
            ngayArr2.add(toNgay(i, thang2, nam2));
        }

        if (ngayAa2 == null) {
            ngayAa2 = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, ngayArr2);
            ngayAa2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerNgay2.setAdapter(ngayAa2);

            spinnerNgay2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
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

        if (ngay2 >= 1 && ngay2 <= lastDayOfMonth) spinnerNgay2.setSelection(ngay2 - 1);
        else spinnerNgay2.setSelection(0);
    }
    /**
     * Shows a fixed string array in a spinner where position, item index and id are the same
     * number; getView and getDropDownView build a new TextView on every call without reusing the
     * passed view.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private String[] items;
        private final Context activity;

        public CustomSpinnerAdapter(Context context, String[] items) {
            this.items = items;
            activity = context;
        }

        @Override
        public int getCount() {
            return this.items.length;
        }

        @Override
        public Object getItem(int i) {
            return this.items[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }



        @Override
        public View getDropDownView(int i, View view, ViewGroup viewgroup) {
            TextView txt = new TextView(BaoCaoDSTheoNhom.this);
            txt.setPadding(16, 16, 16, 16);
            txt.setTextSize(18);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setText(items[i]);
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            // The closed spinner shows centred text with a down-arrow drawable on the right, while
            // dropdown rows use larger, vertically centred text without the arrow.
            TextView txt = new TextView(BaoCaoDSTheoNhom.this);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(16, 16, 16, 16);
            txt.setTextSize(16);
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            txt.setText(items[i]);
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }
    }
    /**
     * Holds a customer name tenkh and code makh, with getters and setters for each.
     */
    private class khachhang {
        String tenkh, makh;

        public khachhang(String tenkh, String makh) {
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

        public khachhang() {

        }
    }

}
