/*
 * Shows orders for a date range and lets the user narrow the list to one customer. Two day
 * spinners, each with previous and next month buttons, hold the start and end dates in now and
 * now2. The search button, onResume and the customer setup all fetch orders for that range through
 * MyAsyncTask and redraw mainLayout with one DonHangRow per order. Customers are fetched once in
 * onCreate, and their addresses are copied onto orders by matching customer codes in both
 * callbacks, so the join happens whichever result arrives last. Once customers arrive the
 * autocomplete field is built from them, and picking an entry redraws only that customer's orders
 * from the list already held.
 */
package geso.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.DonhangList;
import geso.model.FilterWithSpaceAdapter;
import geso.model.KhachHang;
import geso.model.Model;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;
import geso.view.DonHangRow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DonHangListActivity extends RootActivity {
    MainInfo info;
    Button backBtn;
    DonhangList dhList = null;
    /**
     * Orders from the last successful fetch; null until then, replaced as a whole on each fetch,
     * and the list TaoGiaoDien filters when a customer is picked.
     */
    List<DonhangList> dsdhList = null;
    List<KhachHang> khList = null;
    LinearLayout mainLayout;
    Spinner khachhangSpinner = null;

    /**
     * Set in onCreate; the return button hides this panel and shows middleLayout and headerLayout
     * again.
     */
    public static LinearLayout ghichuXoa;
    public static Button btnReturn;
    public static Button btnGhichu;
    public static EditText txtNoiDung;

    ViewGroup.LayoutParams dhParam;
    ViewGroup.LayoutParams param;
    List<DonHangRow> rows = null;
    Button btnSearch = null;
    /**
     * Display strings built in the same order as khList, so an index in one is the same customer
     * in the other; entry 0 is the default text of the customer field.
     */
    public static List<String> myListKH = new ArrayList<String>();
    AutoCompleteTextView autoKH = null;
    ImageButton btnRemoveSanPham = null;
    public static boolean needToReloadDonHangList;
    /**
     * Code of the customer last picked in the autocomplete field; empty until a pick is made.
     */
    String khId = "";
    String batdau = "";
    String ketthuc = "";


    Spinner spinnerNgay = null;
    Button btnTruoc = null;
    Button btnSau = null;
    /**
     * Start date parts: day of month, month counted 1 to 12, and year; the month buttons reset the
     * day to 1.
     */
    int ngay;
    int ngay2;
    int thang;
    int nam;
    Spinner spinnerNgay2 = null;
    Button btnTruoc2 = null;
    Button btnSau2 = null;
    /**
     * End date month and year, kept the same way as thang and nam.
     */
    int thang2;
    int nam2;
    Calendar cal = Calendar.getInstance();
    ArrayAdapter<String> ngayAa = null;
    /**
     * Refilled in place by khoitaoLich, so the adapter built on it the first time keeps showing
     * the current month.
     */
    List<String> ngayArr = null;
    ArrayAdapter<String> ngayAa2 = null;
    List<String> ngayArr2 = null;
    /**
     * Start and end dates sent as batdau and ketthuc, in the format toNgay builds; the spinner
     * listeners update them on each selection.
     */
    String now = "";
    String now2 = "";


    /**
     * Pads day and month to two digits and joins them after the year with dashes: day 5 and month
     * 3 give a string ending in -03-05. The year is not padded.
     */
    public String toNgay(int ngays, int thangs, int nams) {
        String tu_ngay = "";
        String den_ngay = "";
        if (ngays > 9)
            tu_ngay = ngays + "";
        else
            tu_ngay = "0" + ngays;

        if (thangs > 9)
            den_ngay = thangs + "";
        else
            den_ngay = "0" + thangs;
        den_ngay = nams + "-" + den_ngay + "-" + tu_ngay;
        return den_ngay;
    }

    /**
     * Must run before khoitaoLich and khoitaoLich2, which need the spinners and day lists set up
     * here. Each pair of buttons moves its date one month back or forward, wrapping from December
     * to January of the next year and the reverse.
     */
    public void setSearchResource() {
        Date d = new Date();
        btnTruoc = (Button) findViewById(R.id.btnTruoc);
        btnSau = (Button) findViewById(R.id.btnSau);
        spinnerNgay = (Spinner) findViewById(R.id.spinnerNgay);
        btnTruoc2 = (Button) findViewById(R.id.btnTruoc2);
        btnSau2 = (Button) findViewById(R.id.btnSau2);
        spinnerNgay2 = (Spinner) findViewById(R.id.spinnerNgay2);

        btnTruoc.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                ngay = 1;
                if (thang <= 1) {
                    thang = 12;
                    nam--;
                } else
                    thang--;
                khoitaoLich();

            }
        });
        btnSau.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                ngay = 1;
                if (thang >= 12) {
                    thang = 1;
                    nam++;
                } else
                    thang++;
                khoitaoLich();
            }
        });
        btnTruoc2.setOnClickListener(new Button.OnClickListener() {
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
        btnSau2.setOnClickListener(new Button.OnClickListener() {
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

        // Both dates start at today, so the first fetch covers a single day.
        thang = cal.get(Calendar.MONTH) + 1;
        nam = cal.get(Calendar.YEAR);
        ngay = cal.get(Calendar.DAY_OF_MONTH);
        now = toNgay(ngay, thang, nam);
        thang2 = cal.get(Calendar.MONTH) + 1;
        nam2 = cal.get(Calendar.YEAR);
        ngay2 = cal.get(Calendar.DAY_OF_MONTH);
        now2 = toNgay(ngay, thang, nam);
        // The lists are created once and reused, because the adapters keep a reference to them.
        if (ngayArr == null) {
            ngayArr = new ArrayList<String>();
        }
        if (ngayArr2 == null) {
            ngayArr2 = new ArrayList<String>();
        }
        khoitaoLich();
        khoitaoLich2();

        btnSearch = (Button) findViewById(R.id.btnSearch);
        // No extra work is needed before fetching, since the spinner listeners keep now and now2
        // current.
        btnSearch.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadDonHangList();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.donhanglist);
        Bundle bundle;

        // A missing extras bundle throws inside this try, which leaves info null and ends the
        // activity below.
        try {
            bundle = getIntent().getExtras();
            this.info = (MainInfo) bundle.getSerializable("info");
            runOnline = this.info.runOnline;
        } catch (Exception e) {
            Log.d("DonHangListActivity.onCreate", "Exception Message = " + e.getMessage());
        }

        // Returning here keeps the view setup below from running with a null info; the error text
        // is left in MainActivity.message.
        if (info == null) {
            MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
            DonHangListActivity.this.finish();
            return;
        }

        khId = "";
        setSearchResource();

        middleLayout = (ScrollView) findViewById(R.id.middleLayout);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
        khachhangSpinner = (Spinner) findViewById(R.id.dsKhachhang);
        khachhangSpinner.setVisibility(View.GONE);

        ghichuXoa = (LinearLayout) findViewById(R.id.ghichuXoa);
        btnReturn = (Button) findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ghichuXoa.setVisibility(View.GONE);
                middleLayout.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.VISIBLE);
            }
        });
        btnGhichu = (Button) findViewById(R.id.btnGhichu);
        txtNoiDung = (EditText) findViewById(R.id.txtNoiDung);

        needToReloadDonHangList = false;
        // Starts empty so the address join in LoadDonHangList has a list to scan when orders
        // arrive before customers.
        khList = new ArrayList<KhachHang>();
        // On success this also builds the autocomplete field, which then fetches orders again.
        TaiThongTinKhachHang_TheoTuyen("");

        backBtn = (Button) findViewById(R.id.btnBack);
        backBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                DonHangListActivity.this.finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // This also runs on the first start, possibly before autoKH exists. The callback then
        // draws the orders without resetting the filter text.
        LoadDonHangList();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Sends an empty khId, so the request is not narrowed to a customer; customer filtering is
     * done locally by TaoGiaoDien. Called from onResume, the search button and the autocomplete
     * setup.
     */
    public void LoadDonHangList() {
        Map<String, Object> param =new LinkedHashMap<>();
        param.put("ddkdId",info.ddkdId);
        param.put("nppId",info.nppId);
        param.put("khId","");
        param.put("ngaydh","");
        param.put("batdau",now);
        param.put("ketthuc",now2);
        MyAsyncTask myTask = new MyAsyncTask(info, param,"getDonhangList",true,this);
        myTask.setOnResultsListener(new GetResponse() {
            @Override
            public void getData(String data, boolean success) {
                // On failure or any exception the rows drawn earlier stay on screen.
                try{
                    Log.d("Response","----------"+data);
                    // The response is parsed only when the call succeeded.
                    if(success){
                        dsdhList=DonhangList.getDonhangList(data);
                        // Each order takes the address of its customer, as in LoadDonHang.
                        for (int i = 0; i < dsdhList.size(); i++)
                            for (int j = 0; j < khList.size(); j++)
                                if (dsdhList.get(i).getKhId().equals(khList.get(j).getMaKh())) {
                                    dsdhList.get(i).setDiaChi(khList.get(j).getDiachi());
                                    break;
                                }

                        // Every reload redraws all orders and resets the customer field to entry
                        // 0, so an earlier customer pick is not reapplied; khId keeps its old
                        // value.
                        if (autoKH != null)
                            autoKH.setText(myListKH.get(0));
                        TaoGiaoDien(dsdhList, "");
                        if (dsdhList.size() <= 0)
                            Model.ThongBao(DonHangListActivity.this, "Thông Báo", "Không có đơn hàng nào trong ngày.");
                    }
                }catch (Exception ex){
                    Log.d("Loi ds ","----------"+ex.getMessage());
                }

            }
        });
        myTask.execute();
    }

    /**
     * Blocking variant of the fetch: online it gets orders for now to now2 and joins addresses as
     * the callbacks do; offline it takes them from getDonhangList_Offline without the join.
     */
    private void LoadDonHang() {
        if (runOnline) {

            dsdhList = DonhangList.getDonhangList(info, info.ddkdId, "", "", now, now2);

            // Either list may be null here, and then the join and logging are skipped.
            if (dsdhList != null && khList != null) {
                for (int i = 0; i < dsdhList.size(); i++) {
                    DonhangList dhl = dsdhList.get(i);
                    for (int j = 0; j < khList.size(); j++) {
                        KhachHang kh = khList.get(j);
                        if (dhl.getKhId().equals(kh.getMaKh())) {
                            dhl.setDiaChi(kh.getDiachi());
                            break;
                        }
                    }
                }

                for (int i = 0; i < dsdhList.size(); i++) {
                    Log.d("DonHangListActivity.LoadDonHang", dsdhList.get(i).toString());
                }
            }


        } else {
            dsdhList = DonhangList.getDonhangList_Offline(this, info, "");
        }
    }

    /**
     * Converts density-independent pixels to pixels for this screen; at a density of 2, 10 dp
     * gives 20 px.
     */
    public float dip2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    /**
     * Rebuilds the list from scratch: removes every row, then adds one per order, or only those
     * whose customer code equals khId when khId is not empty. An empty list leaves mainLayout
     * empty.
     */
    public void TaoGiaoDien(List<DonhangList> lsDonhang, String khId) {
        mainLayout.removeAllViews();

        for (int i = 0; i < lsDonhang.size(); i++) {
            DonhangList dh = lsDonhang.get(i);
            if (khId.length() > 0) {
                if (dh.getKhId().equals(khId))
                    createANewRow(dh);
            } else {
                createANewRow(dh);
            }
        }// end of for loop
    }

    /**
     * Id for the next row; it is not reset between redraws, so rows of one activity get distinct
     * ids.
     */
    int donhangRid = 10000;

    public void createANewRow(DonhangList dh) {
        DonHangRow row = new DonHangRow(DonHangListActivity.this, info, donhangRid++, dh);
        row.attachTo(mainLayout);
    }

    /**
     * The argument is sent as tbhId while ddkdId comes from info. On success it stores the
     * customers, copies their addresses onto orders already loaded, then builds the autocomplete
     * field; a null or empty result shows an error instead. Exceptions are swallowed.
     */
    private void TaiThongTinKhachHang_TheoTuyen(String ddkdId) {
        Map<String, Object> param =new LinkedHashMap<>();
        param.put("ddkdId",info.ddkdId);
        param.put("tbhId",ddkdId);
        param.put("nppId",info.nppId);
        MyAsyncTask myTask = new MyAsyncTask(info, param,"getKhachHangList",true,this);
        myTask.setOnResultsListener(new GetResponse() {
            @Override
            public void getData(String data, boolean success) {
                try {
                    Log.d("Response","----------"+data);
                    if (success) {
                        khList=KhachHang.getKhList(data);

                        // Orders may arrive before or after customers, so addresses are joined
                        // here as well as in LoadDonHangList.
                        if (dsdhList != null && khList != null) {
                            for (int i = 0; i < dsdhList.size(); i++) {
                                DonhangList dhl = dsdhList.get(i);
                                for (int j = 0; j < khList.size(); j++) {
                                    KhachHang kh = khList.get(j);
                                    if (dhl.getKhId().equals(kh.getMaKh())) {
                                        dhl.setDiaChi(kh.getDiachi());
                                        break;
                                    }
                                }
                            }

                            for (int i = 0; i < dsdhList.size(); i++) {
                                Log.d("DonHangListActivity.LoadDonHang", dsdhList.get(i).toString());
                            }
                        }
                        // The autocomplete setup indexes khList and myListKH at 0, so it is only
                        // reached with at least one customer.
                        if (khList != null && khList.size() > 0) {
                           TaiThongTinKhachHang_TheoTuyen_autocomplete();
                        } else {
                            Model.ThongBao(DonHangListActivity.this, "Thông Báo", "Không thể tải thông tin khách hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
                        }

                    }
                }catch (Exception ex){

                }
            }
        });
        myTask.execute();
    }

    /**
     * Passes khList to the online or offline customer loader, chosen by info.runOnline.
     */
    private void load_kh_tbh(String ddkdId) {
        if (info.runOnline == true) {
            KhachHang.getKhList(info, ddkdId, khList);
        } else {
            KhachHang.getKhList_Offline(this, info, ddkdId, khList);

        }
    }

    /**
     * Does the same screen work as the LoadDonHangList callback and then calls closeDialog;
     * autoKH, myListKH and dsdhList must be set before a message arrives.
     */
    private Handler uiCallback = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            autoKH.setText(myListKH.get(0));
            TaoGiaoDien(dsdhList, "");
            if (dsdhList.size() <= 0)
                Model.ThongBao(DonHangListActivity.this, "Thông Báo", "Không có đơn hàng nào trong ngày.");
            closeDialog();
        }
    };

    /**
     * Calls closeDialog, then builds the autocomplete field when customers are present or shows
     * the error otherwise.
     */
    private Handler uiLocKhCallback = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeDialog();
            if (khList != null && khList.size() > 0) {
                TaiThongTinKhachHang_TheoTuyen_autocomplete();
            } else {
                ThongBao("Thông Báo", "Không thể tải thông tin khách hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
            }

        }
    };


    /**
     * Needs a non-empty khList. Builds the customer strings, attaches them to autoKH and ends by
     * fetching orders, so the order list is drawn with the customer field already in place.
     */
    public void TaiThongTinKhachHang_TheoTuyen_autocomplete() {
        btnRemoveSanPham = (ImageButton) findViewById(R.id.btnRemoveSanPham);
        btnRemoveSanPham.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing and then writing one space leaves a one-character text, which meets the
                // threshold of 1 set below, so the adapter filters as soon as the field is
                // cleared.
                autoKH.setText("");
                autoKH.requestFocus();
                autoKH.setText(" ");
                autoKH.setSelection(autoKH.getText().length());

            }
        });
        autoKH = (AutoCompleteTextView) findViewById(R.id.autoKH);
        autoKH.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> myAdapter, View myView, int position,
                                    long mylng) {

                String selection = (String) myAdapter.getItemAtPosition(position);
                int pos = -1;
                int newPos = -1;

                // Strings are built in khList order, so the index found here picks the matching
                // customer; a string not in the list falls back to customer 0, and two identical
                // strings resolve to the first.
                pos = myListKH.indexOf(selection);
                if (pos < 0) {
                    newPos = 0;
                } else {
                    newPos = pos;
                }

                KhachHang ddkh = khList.get(newPos);
                khId = ddkh.getMaKh();
                // Only the orders already held are redrawn; no new fetch is made.
                if (dsdhList != null)
                    TaoGiaoDien(dsdhList, khId);
            }
        });

        String[] str = new String[khList.size()];

        Log.d("vvvvvvv", "dddddddd");
        for (int i = 0; i < khList.size(); i++) {
            KhachHang ddkh = khList.get(i);
            // Entry 0 is just the name; later entries read " name -- phone -- code", with an empty
            // phone shown as a single space.
            if (i > 0)
                str[i] = " " + ddkh.getTenKh() + " -- "
                        + (ddkh.getSodienthoai().equals("") ? " " : ddkh.getSodienthoai()) + " -- " + ddkh.getMaKh();
            else
                str[i] = ddkh.getTenKh();
        }
        myListKH = new ArrayList<String>();
        Collections.addAll(myListKH, str);

        FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<String>
                (this, R.layout.option_dropdown, str);

        // select the text size
        autoKH.setTextSize(16);
        autoKH.setAdapter(adapter);

        // The huge threshold keeps setText from opening the dropdown; lowering it to 1 afterwards
        // lets typing filter from the first character.
        autoKH.setThreshold(100000);
        autoKH.setText(myListKH.get(0));

        autoKH.setSelection(autoKH.getText().length());
        autoKH.setThreshold(1);

        LoadDonHangList();
    }

    /**
     * Rebuilds the start-day spinner for thang and nam and selects ngay, or day 1 when ngay falls
     * outside the month. The selection fires the listener, which sets ngay and now from the chosen
     * item.
     */
    public void khoitaoLich() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MONTH, thang - 1);
        cal.set(Calendar.YEAR, nam);
        int firstDayOfMonth = 1;
        // Setting the day to 1 keeps the chosen month: with today on the 31st, asking for February
        // alone would roll over into March before getActualMaximum reads it.
        cal.set(Calendar.DATE, firstDayOfMonth);
        // A 28-day February gives 28 strings, the last ending in -02-28.
        int lastDayOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DATE, lastDayOfMonth);
        lastDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        Log.d("Map.khoitaoLich", "lastDayOfMonth = " + lastDayOfMonth);
        ngayArr.clear();
        for (int i = firstDayOfMonth; i < lastDayOfMonth + 1; i++) {
            ngayArr.add(toNgay(i, thang, nam));
        }
        // The first call creates the adapter and listener; later calls only refresh it, since
        // ngayArr was refilled in place.
        if (ngayAa == null) {
            ngayAa = new ArrayAdapter<String>(DonHangListActivity.this,
                    android.R.layout.simple_spinner_item, ngayArr);
            ngayAa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinnerNgay.setAdapter(ngayAa);
            spinnerNgay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    // Position 0 holds day 1, so the day is the position plus one.
                    ngay = i + 1;
                    now = spinnerNgay.getSelectedItem().toString();

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }

            });
        } else {
            ngayAa.notifyDataSetChanged();
            spinnerNgay.setAdapter(ngayAa);
        }

        if (ngay >= 1 && ngay <= lastDayOfMonth) {
            spinnerNgay.setSelection(ngay - 1);
        } else {
            spinnerNgay.setSelection(0);
        }

    }

    /**
     * Same as khoitaoLich for the end date, driving ngay2, thang2, nam2, ngayArr2 and now2.
     */
    public void khoitaoLich2() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MONTH, thang2 - 1);
        cal.set(Calendar.YEAR, nam2);
        int firstDayOfMonth = 1;
        cal.set(Calendar.DATE, firstDayOfMonth);
        int lastDayOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DATE, lastDayOfMonth);
        lastDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        Log.d("Map.khoitaoLich", "lastDayOfMonth = " + lastDayOfMonth);
        ngayArr2.clear();
        for (int i = firstDayOfMonth; i < lastDayOfMonth + 1; i++) {
            ngayArr2.add(toNgay(i, thang2, nam2));
        }
        if (ngayAa2 == null) {
            ngayAa2 = new ArrayAdapter<String>(DonHangListActivity.this,
                    android.R.layout.simple_spinner_item, ngayArr2);
            ngayAa2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinnerNgay2.setAdapter(ngayAa2);
            spinnerNgay2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    ngay2 = i + 1;
                    now2 = spinnerNgay2.getSelectedItem().toString();

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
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
     * Set in onCreate and shown again by the return button when the ghichuXoa panel closes.
     */
    public static LinearLayout headerLayout;
    public static ScrollView middleLayout ;
}
