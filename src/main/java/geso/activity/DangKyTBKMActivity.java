/*
 * Drives a registration screen. A KhachHang list is fetched once through getKhachHangList and
 * shown in an AutoCompleteTextView. Picking an entry sets khId and loads that KhachHang's CT rows
 * on a background myAsyncTask into the spCt spinner. The giai đoạn dialog then fills
 * itemsSelected, and btnLuu validates and posts everything to DangKyCT_Luu. Almost all state is
 * shared through activity fields: khId, posLoai, posCt, cts, itemsSelected, ketqua and message.
 * Worker code writes these fields in doInBackground, and UI callbacks read them in onPostExecute.
 * Changing the selected KhachHang or type clears cts and itemsSelected, so stale CT data is not
 * reused.
 */
package geso.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import geso.best.pdaichnhannew.R;
import geso.model.FilterWithSpaceAdapter;
import geso.model.KhachHang;
import geso.model.Model;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class DangKyTBKMActivity extends RootActivity {
    // ------- Global prams------//
    static final String NAMESPACE = "http://tempuri.org/";
    Button backBtn, btnGiaiDoan;
    Spinner spLoai, spCt;
    EditText etSoXuat;
    Button btnLuu = null;
    /**
     * Filled by load_kh_tbh. Its order matches myListKH and the autocomplete items, so a list
     * index found in myListKH selects the same KhachHang here.
     */
    List<KhachHang> khList = null;
    /**
     * Display strings built in khList order. indexOf on the chosen text gives the khList index. It
     * is static, so it outlives a single activity instance until it is rebuilt.
     */
    public static List<String> myListKH = new ArrayList<>();

    AutoCompleteTextView autoKH = null;
    ImageButton btnRemoveSanPham = null;
    /**
     * Code of the selected KhachHang. An empty or blank value means nothing is selected, and it
     * blocks loading CT rows, opening the giai đoạn dialog and saving.
     */
    String khId = "";

    /**
     * posCt indexes cts. Index 0 is the placeholder label row, so only posCt > 0 refers to a real
     * CT row.
     */
    int posLoai, posCt;
    /**
     * Row 0 is a 4-element placeholder from loadCt. Every other row is a 7-element array: [0]
     * tichluyId, [1] dangkyId, [2] DIENGIAI label, [3] giai đoạn string, [4] IS_TUMUC_DENMUC, [5]
     * UploadChitieu, [6] DangKy or "NA".
     */
    List<String[]> cts;
    /**
     * Holds one of two shapes, depending on the CT row. When IS_TUMUC_DENMUC is "0" and
     * UploadChitieu is "1", it has one value per giai đoạn (0 = none entered, -1 = fixed-target
     * entry). Otherwise it holds the 0-based indices of checked giai đoạn entries.
     */
    public ArrayList<Integer> itemsSelected = new ArrayList<Integer>();
    public boolean[] checkList;
    public String[] items ;
    LinearLayout visibleGiaiDoan;
    TextView tvSoXuat;
    /**
     * RESULT value from the last save, written on the worker thread together with message and read
     * by Luu_Callback. "1" is treated as success.
     */
    public String ketqua = "";

    Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dangkytbtl);

        // Stops setup when info is null, because every service call below reads info.nppId,
        // info.ddkdId and info.url.
        finishIfInfoIsNull();
        if (info == null)
            return;

        spLoai = (Spinner) findViewById(R.id.spLoai);
        spCt = (Spinner) findViewById(R.id.spCt);
        posLoai = 0;

        backBtn = (Button) findViewById(R.id.btnBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        btnLuu = (Button) findViewById(R.id.btnLuu);
        btnLuu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DangKyTBKMActivity.this.Luu();
            }
        });

        khId = "";
        khList = new ArrayList<>();
        backBtn = (Button) findViewById(R.id.btnBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        btnGiaiDoan = (Button) findViewById(R.id.btnGiaiDoan);
        btnGiaiDoan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog needs type position 0, a chosen KhachHang and a real CT row (posCt >
                // 0). Otherwise ChonGiaiDoan would work on the placeholder row.
                if (posLoai == 0 && khId.trim().length() > 0&&posCt > 0 ) {
                    ChonGiaiDoan();
                }
            }
        });
        visibleGiaiDoan = (LinearLayout) findViewById(R.id.visibleGiaiDoan);
        etSoXuat = (EditText) findViewById(R.id.etSoXuat);
        tvSoXuat = (TextView) findViewById(R.id.tvSoXuat);

        // The type spinner holds a single entry, so onItemSelected receives position 0. posLoai
        // then stays 0, and the 0-only branches below are the ones taken.
        String[] loaiItems = new String[]{"Trưng bày"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item,
                loaiItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spLoai.setAdapter(adapter);
        //sự kiện chọn loại tích lũy \ trưng bày
        spLoai.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View view,
                                       int position, long id) {
                posLoai = position;
                if (position == 0 ) {
                    etSoXuat.setVisibility(View.VISIBLE);
                    tvSoXuat.setVisibility(View.VISIBLE);
                    // Thêm sự kiện cho EditText
                    etSoXuat.addTextChangedListener(new TextWatcher() {

                        // Strips commas, reformats with Model.dfInt, and writes back only when the
                        // text differs. Example: typing a digit gives text that differs from its
                        // formatted form, so it is replaced. The replacement fires this callback
                        // again, now finds equal text and returns, which ends the loop.
                        public void afterTextChanged(Editable s) {
                            String mucdangkyNPP = etSoXuat.getText().toString().replace(",", "").trim();
                            if (etSoXuat.getText().toString().equals(Model.dfInt.format(Model.parseDouble(mucdangkyNPP)))) {
                                return;
                            }
                            etSoXuat.setText(Model.dfInt.format(Model.parseDouble(etSoXuat.getText().toString())));
                            // setText puts the caret at the start, so it is moved back to the end
                            // to keep typing natural.
                            etSoXuat.setSelection(etSoXuat.getText().toString().length());
                        }

                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                    });
                } else {
                    etSoXuat = (EditText) findViewById(R.id.etSoXuat);
                    etSoXuat.setVisibility(View.GONE);
                    tvSoXuat = (TextView) findViewById(R.id.tvSoXuat);
                    tvSoXuat.setVisibility(View.GONE);
                }

                // The giai đoạn panel is hidden for position 0 and shown for any other position.
                if (position != 0) {
                    visibleGiaiDoan.setVisibility(View.VISIBLE);
                } else {
                    visibleGiaiDoan.setVisibility(View.GONE);
                }
                // The selected KhachHang text is cleared and refilled, so the user must pick a
                // KhachHang again for the new type.
                if (autoKH != null) {
                    autoKH.setText("");
                    autoKH.requestFocus();
                    autoKH.setText(" ");//phải set = 1 ký tự khác rỗng như thế mới auto-filter được theo ký tự đầu.
                    autoKH.setSelection(autoKH.getText().length());
                }
                // CT rows depend on the type (loaict is sent to the service), so the earlier giai
                // đoạn choices, quantity and spCt contents are dropped.
                itemsSelected.clear();
                etSoXuat.setText("");
                items = new String[]{};
                if (cts != null) {
                    cts.clear();
                }
                if (spCt != null) {
                    spCt.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // When nothing is selected, the type falls back to position 0.
                posLoai = 0;
            }
        });

        // The first load fetches the customer list. load_kh_tbh starts its own task, which must be
        // started from the UI thread, so it is not run inside myAsyncTask's worker (action 1).
        load_kh_tbh("");


    }

    /**
     * Runs as action 0, so loadCt reads khId and posLoai on the worker thread and LoadCT_Callback
     * fills spCt afterwards.
     */
    protected void LoadCT() {
        etSoXuat.setText("");
        new myAsyncTask(0).execute();
    }

    /**
     * action selects the work: 0 loads CT rows into cts, 1 loads the KhachHang list, and 2 saves
     * and stores ketqua/message. onPreExecute opens a non-cancelable wait dialog, and
     * onPostExecute closes it before dispatching the matching callback.
     */
    private class myAsyncTask extends AsyncTask<String, Void, Void> {
        int action = 0;

        public myAsyncTask(int action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            Model.showDialog(DangKyTBKMActivity.this,
                    "Đang xử lý",
                    "Vui lòng chờ.....", false);

        }

        protected Void doInBackground(String... params) {
            switch (action) {
                case 0:
                    // cts is replaced off the UI thread. LoadCT_Callback reads it only after
                    // onPostExecute runs.
                    cts = loadCt();
                    break;
                case 1:
                    load_kh_tbh("");
                    break;
                case 2:
                    String result[] = {};
                    // posLoai 1 goes to luuTrungBay. Every other value, including the 0 this
                    // spinner produces, goes to luuTichLuy.
                    if (posLoai == 1) {
                        result =luuTrungBay();
                    } else {
                        result =luuTichLuy();
                    }
                    // Both save methods return a two-element {RESULT, MSG} array. Failures return
                    // "0" plus an error text, so these two reads always have values.
                    ketqua = result[0];
                    message = result[1];
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Model.closeDialog();
            switch (action) {
                case 0:
                    LoadCT_Callback();
                    break;
                case 1:
                    // Same outcome handling as the load_kh_tbh listener: build the autocomplete
                    // when rows arrived, otherwise show a message.
                    if (khList != null && khList.size() > 0) {
                        TaiThongTinKhachHang_TheoTuyen_autocomplete();
                    } else {
                        ThongBao("Thông Báo", "Không thể tải thông tin khách hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
                    }
                    etSoXuat.setText("");
                    break;
                case 2:
                    Luu_Callback();
                    break;
            }
        }
    }

    /**
     * Always returns at least the placeholder row, whose label ends in "TL" for posLoai 0 and "TB"
     * otherwise. A null response or any exception leaves only that row, so spCt still shows one
     * choice and posCt stays 0.
     */
    protected List<String[]> loadCt() {
        List<String[]> list = new ArrayList<String[]>();
        list.add(new String[]{"", "", "Chọn CT" + ((posLoai == 0) ? "TL" : "TB"), "NA"});
        try {
            String[] param = new String[]{"nppId", "ddkdId", "loaict", "khId"};
            String[] value = new String[]{info.nppId, info.ddkdId, "" + posLoai, khId};
            // Queries DangKyCT_LoadList with the distributor, salesperson, type position and
            // selected KhachHang code.
            SoapObject response = Model.getDataTableFromService("DangKyCT_LoadList", info.url, param, value, "DangKyCT", "DangKyCT_LoadList", 0);
            if (response != null) {
                int count = response.getPropertyCount();
                for (int i = 0; i < count; i++) {
                    SoapObject soap = (SoapObject) response.getProperty(i);
                    // DangKy may be absent from a row. The default "NA" is what LoadCT_Callback
                    // treats as "nothing registered yet".
                    String DaDangKy = "NA";
                    try {
                        DaDangKy = soap.getProperty("DangKy").toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        DaDangKy = "NA";
                    }
                    list.add(new String[]{
                            soap.getProperty("tichluyId").toString(),
                            soap.getProperty("dangkyId").toString(),
                            soap.getProperty("DIENGIAI").toString(),
                            soap.getProperty("mucthuong").toString(), soap.getProperty("IS_TUMUC_DENMUC").toString(), soap.getProperty("UploadChitieu").toString(),
                            DaDangKy

                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    protected void LoadCT_Callback() {
        // Column 2 (DIENGIAI) of each row becomes the spinner label, including the placeholder's
        // "Chọn CT…" text at index 0.
        String[] cstArr = new String[cts.size()];
        if (cts != null && cts.size() > 0) {
            for (int i = 0; i < cts.size(); i++) {
                cstArr[i] = cts.get(i)[2];
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cstArr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCt.setAdapter(adapter);

        spCt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view,
                                       int position, long id) {

                // Selecting a CT row resets itemsSelected and the quantity, then restores the
                // saved registration from column 6 when one exists.
                posCt = position;
                // Nạp lại các giai đoạn đã đăng ký của chương trình ---------
                itemsSelected.clear();
                etSoXuat.setText("");
                // For type 0, column 6 holds values split by " ; " with commas removed before
                // parsing. Example: "1,000 ; 0 ; 2" becomes [1000, 0, 2]. In the target shape
                // ChonGiaiDoan keeps this list as the per-entry values, because its size matches
                // the giai đoạn count.
                if (posLoai == 0 && khId.trim().length() > 0 && posCt > 0 && cts != null&& cts.size() > posCt) {
                    String[] ct = cts.get(posCt);
                    String DaDangKy = ct[6];
                    String gd = ct[3];
                    String[] giaidoan = gd.split(" ; ");
                    String IS_TUMUC_DENMUC = ct[4];
                    String UploadChitieu = ct[5];
                    Log.d("DangKyCT", "DaDangKy" + DaDangKy);
                    if(!DaDangKy.equals("NA")) {
                        String[] dk = DaDangKy.split(" ; ");
                        for (int i = 0; i < dk.length; i++) {
                            int vt = Model.parseInt(dk[i].replace(",", ""));
                            Log.d("DangKyCT", "dk [" + i + "] = " + vt);
                            itemsSelected.add(vt);
                        }
                    }
                    Log.d("DangKyCT", "itemsSelected" + itemsSelected.size());
                }else if (posLoai == 2 && khId.trim().length() > 0 && posCt > 0 && cts != null&& cts.size() > posCt) {
                    // Hiện mức đã đăng ký lên cho NPP biết
                    if(!cts.get(posCt)[6].equals("NA")) {
                        // For type 2, the registered level from column 6 is shown in etSoXuat.
                        etSoXuat.setText(cts.get(posCt)[6]);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // When nothing is selected, posCt returns to the placeholder.
                posCt = 0;
            }
        });
    }

    /**
     * Checks run in order: a KhachHang is chosen, a real CT row is chosen, a positive level is
     * given when posLoai is 2, and itemsSelected is non-empty when posLoai is 0. Only the list's
     * size is checked, not its values. The first failing check shows its message and stops;
     * otherwise action 2 starts.
     */
    protected void Luu() {
        if (khId.trim().length() <= 0) {
            ThongBao("Khách hàng không hợp lệ, vui lòng chọn khách hàng trong danh sách xổ xuống");
            return;
        }
        if (posCt < 1) {
            ThongBao("Bạn chưa chọn chương trình " + ((posLoai == 0) ? "Tích lũy" : "Trưng bày"));
            return;
        }
        if (posLoai == 2 && Model.parseDouble(etSoXuat.getText().toString().replace(",", "")) <= 0) {
            ThongBao("Vui lòng nhập mức đăng ký cho CTKM");
            return;
        }

        if (posLoai == 0) {
            if (itemsSelected.size() <= 0) {
                Model.ThongBao(this, "Thông báo", "Vui lòng chọn ít nhất 1 giai đoạn để đăng ký");
                return;
            }
        }
        myAsyncTask task = new myAsyncTask(2);
        task.execute();
    }

    /**
     * Builds the comma-separated giaidoan value from itemsSelected. In the target shape the values
     * are sent as they are: [1000, 0, -1] gives "1000,0,-1". Otherwise the 0-based indices are
     * shifted to 1-based: [0, 2] gives "1,3". An empty list gives "NA".
     */
    protected String[] luuTichLuy() {
        String IS_TUMUC_DENMUC = cts.get(posCt)[4];
        String UploadChitieu = cts.get(posCt)[5];
        String dkChuaSort = "";
        if (IS_TUMUC_DENMUC.equals("0") && UploadChitieu.equals("1")) {
            for (int i = 0; i < itemsSelected.size(); i++) {
                if (i < itemsSelected.size() - 1) {
                    dkChuaSort += String.valueOf(itemsSelected.get(i)) + ",";
                } else {
                    dkChuaSort += String.valueOf(itemsSelected.get(i));
                }
            }

        } else {
            for (int i = 0; i < itemsSelected.size(); i++) {
                if (i < itemsSelected.size() - 1) {
                    dkChuaSort += String.valueOf(itemsSelected.get(i) + 1) + ",";
                } else {
                    dkChuaSort += String.valueOf(itemsSelected.get(i) + 1);
                }
            }
        }
        if (dkChuaSort.equals("")) {
            dkChuaSort = "NA";
        }
        try {
            String[] param = new String[]{"nppId", "ddkdId", "loai", "ctId", "khId" ,"dangkyId","giaidoan","mucdangky"};
            // ctId and dangkyId come from columns 0 and 1 of the chosen row. mucdangky is the
            // etSoXuat text with its grouping commas removed.
            String[] value = new String[]{info.nppId, info.ddkdId, "" + posLoai, "" + cts.get(posCt)[0], khId, cts.get(posCt)[1],dkChuaSort,etSoXuat.getText().toString().replace(",","")};
            SoapObject response = Model.getDataTableFromService("DangKyCT_Luu", info.url, param, value, "DangKyCT", "DangKyCT_Luu", 0);
            // A null response throws here and lands in the catch. That gives the "0" failure pair
            // with the exception message appended.
            if (response.getPropertyCount() > 0) {
                SoapObject soap = (SoapObject) response.getProperty(0);
                return new String[]{

                        soap.getProperty("RESULT").toString(),
                        soap.getProperty("MSG").toString()
                };
            } else {
                return new String[]{"0", "Xảy ra lỗi khi lưu!"};
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new String[]{"0", "Xảy ra lỗi khi lưu!" + e.getMessage()};
        }
    }

    /**
     * Posts to the same DangKyCT_Luu method as luuTichLuy but sends only the distributor,
     * salesperson, type, CT id and KhachHang code. Failures are handled the same way.
     */
    protected String[] luuTrungBay() {
        try {
            String[] param = new String[]{"nppId", "ddkdId", "loai", "ctId", "khId"};
            String[] value = new String[]{info.nppId, info.ddkdId, "" + posLoai, "" + cts.get(posCt)[0], khId};
            // Sends no dangkyId, giaidoan or mucdangky here, unlike luuTichLuy.
            SoapObject response = Model.getDataTableFromService("DangKyCT_Luu", info.url, param, value, "DangKyCT", "DangKyCT_Luu", 0);
            if (response.getPropertyCount() > 0) {
                SoapObject soap = (SoapObject) response.getProperty(0);
                return new String[]{
                        soap.getProperty("RESULT").toString(),
                        soap.getProperty("MSG").toString()
                };
            } else {
                return new String[]{"0", "Xảy ra lỗi khi lưu!"};
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new String[]{"0", "Xảy ra lỗi khi lưu!" + e.getMessage()};
        }
    }


    /**
     * The server message is shown in both cases. Only success also resets ketqua. message is
     * cleared either way so the next save starts empty.
     */
    protected void Luu_Callback() {
        if (ketqua.equals("1")) {
            ketqua = "";
            ThongBao(message);
            message = "";
        } else {
            ThongBao(message);
            message = "";
        }
    }


    private void load_kh_tbh(String tbhId) {
        // A LinkedHashMap keeps the parameters in insertion order: ddkdId, tbhId (sent as an empty
        // string) and nppId.
        Map<String, Object> rawParams = new LinkedHashMap<>();
        rawParams.put("ddkdId", info.ddkdId);
        rawParams.put("tbhId", "");
        rawParams.put("nppId", info.nppId);

        // MyAsyncTask, not the inner myAsyncTask, runs the getKhachHangList request. Its result
        // arrives in the GetResponse listener below.
        MyAsyncTask asynctask = new MyAsyncTask(info, rawParams, "getKhachHangList", true, context);
        asynctask.setOnResultsListener(new GetResponse() {
            @Override
            public void getData(String response, boolean isSuccess) {
                try {

                    Log.d("Response", "----------" + response);
                    if (isSuccess) {
                        // On success the response is parsed into khList. When it has rows, the
                        // autocomplete is rebuilt from it; otherwise an alert is shown. The Toast
                        // naming the distributor appears after either branch, but only when
                        // isSuccess is true.
                        khList = KhachHang.getKhList(response);
                        if (khList != null && khList.size() > 0) {
                            TaiThongTinKhachHang_TheoTuyen_autocomplete();
                        } else {
                            Model.ThongBao(context, "Thông Báo", "Không thể tải thông tin khách hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
                        }
                        Toast.makeText(context, "Bạn đang đăng nhập vào:\n" + info.npp.getTen(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
            }
        });
        asynctask.execute();
    }

    /**
     * Binds the KhachHang picker. The display strings are built from khList in the same order,
     * myListKH mirrors them for lookup, and selecting an item starts loading CT rows for that
     * KhachHang. It must run after khList is filled.
     */
    public void TaiThongTinKhachHang_TheoTuyen_autocomplete() {

        btnRemoveSanPham = (ImageButton) findViewById(R.id.btnRemoveSanPham);
        // Clears the chosen KhachHang so the CT and giai đoạn actions stay blocked until a new one
        // is picked. autoKH is assigned below before any click can happen.
        btnRemoveSanPham.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                khId = "";
                autoKH.setText("");
                autoKH.requestFocus();
                autoKH.setText(" ");//phải set = 1 ký tự khác rỗng như thế mới auto-filter được theo ký tự đầu.
                autoKH.setSelection(autoKH.getText().length());
            }
        });
        autoKH = (AutoCompleteTextView) findViewById(R.id.autoKH);
        autoKH.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View arg1, int index,
                                    long arg3) {

                // The clicked text is looked up in myListKH to get the matching khList index.
                String ten = (String) av.getItemAtPosition(index);
                int pos = myListKH.indexOf(ten);
                if (pos < 0) {
                    pos = 0;
                } // bang -1 khi khong tim thay ten

                // Results from the previous KhachHang are dropped before the new khId is used, so
                // stale rows cannot be saved against it.
                itemsSelected.clear();
                items = new String[]{};
                if (cts != null) {
                    cts.clear();
                }
                khId = khList.get(pos).getMaKh();
                if (khId.trim().length() > 0) {
                    LoadCT();
                }
            }
        });
        int size = khList.size();
        String[] items = new String[size];
        Log.d("vvvvvvv", "dddddddd");
        for (int i = 0; i < khList.size(); i++) {
            KhachHang kh = khList.get(i);
            // Row 0 shows only its name. Every later row shows " name -- phone -- code", with a
            // space in place of an empty phone and a " (*)" prefix when davt is not "0".
            if (i > 0) {
                if (kh.davt.equals("0")) {
                    items[i] = " " + kh.getTenKh() + " -- "
                            + (kh.getSodienthoai().equals("") ? " "
                            : kh.getSodienthoai()) + " -- " + kh.getMaKh();
                } else {
                    items[i] = " (*)" + kh.getTenKh() + " -- "
                            + (kh.getSodienthoai().equals("") ? " "
                            : kh.getSodienthoai()) + " -- " + kh.getMaKh();
                }
            } else {
                items[i] = kh.getTenKh();
            }
        }

        /* Tao my list de tim vi tri khach hang da chon */
        myListKH = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            String str = items[i];
            myListKH.add(str);

        }
        FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<String>(
                this, R.layout.option_dropdown, items);

        autoKH.setTextSize(16);
        autoKH.setAdapter(adapter);
        // A huge threshold makes the setText below too short to trigger filtering, so the dropdown
        // does not pop up. Threshold 1 afterwards restores filtering from the first typed
        // character.
        autoKH.setThreshold(100000);
        autoKH.setText(myListKH.get(0));
        autoKH.setSelection(autoKH.getText().length());
        autoKH.setThreshold(1);

    }

    /**
     * Hiện dialog giai đoạn
     */

    public void ChonGiaiDoan() {
        // Index 0 is the placeholder row, which has no giai đoạn data to show.
        if(posCt <= 0)
            return;
        String[] ct = cts.get(posCt);
        Log.d("DangKyCT", "ChonGiaiDoan"+ ct[3]);
        Log.d("DangKyCT", "IS_TUMUC_DENMUC"+ ct[4]);
        try {
            String gd = ct[3];
            // Column 3 lists giai đoạn entries separated by " ; ", each shaped "name # target". An
            // entry without " # " makes the gdChitieu[1] read throw, which the catch reports as
            // "Trung tâm chưa khai báo giai đoạn".
            String[] giaidoan = gd.split(" ; ");
            String IS_TUMUC_DENMUC = ct[4];
            String UploadChitieu = ct[5];

            // Target shape: each entry gets an input box instead of a checkbox.
            if(IS_TUMUC_DENMUC.equals("0")&& UploadChitieu.equals("1")) {

                // itemsSelected is reset to one 0 per entry whenever its size differs from the
                // entry count. Example: restored [1000, 0] with three entries becomes [0, 0, 0].
                // With a matching size, the restored values are kept.
                if (itemsSelected != null && itemsSelected.size() != giaidoan.length) {
                    itemsSelected = new ArrayList<>();
                    for (int i = 0; i < giaidoan.length; i++) {
                        itemsSelected.add(0);
                    }

                }
                items = new String[giaidoan.length];
                String[] chitieu = new String[giaidoan.length];
                checkList = new boolean[giaidoan.length];
                for (int i = 0; i < giaidoan.length; i++) {
                    String[] gdChitieu = giaidoan[i].split(" # ");
                    items[i] = gdChitieu[0];
                    chitieu[i] = gdChitieu[1];
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Nhập chỉ tiêu từng giai đoạn đăng ký:");

                // Tạo layout chứa item
                LinearLayout layoutChitieu = new LinearLayout(this);
                layoutChitieu.setOrientation(LinearLayout.VERTICAL);

                for (int i = 0; i < giaidoan.length; i++) {
                    final int temp = i;
                    LinearLayout layoutItem = new LinearLayout(this);
                    layoutItem.setOrientation(LinearLayout.HORIZONTAL);
                    Button btItem = new Button(this);
                    btItem.setBackgroundResource(R.drawable.btn_color);
                    btItem.setText(items[i]);
                    layoutItem.addView(btItem);
                    TableRow.LayoutParams lpdes2 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT);
                    final EditText descriptionBox = new EditText(this);

                    descriptionBox.setLayoutParams(lpdes2);
                    descriptionBox.setHint("Nhập chỉ tiêu tích lũy tối thiểu...");
                    // Giai đoạn có chỉ tiêu = 0 thì cho nhập chỉ tiêu đăng ký
                    if (Model.parseDouble(chitieu[i]) <= 0.0) {
                        descriptionBox.addTextChangedListener(new TextWatcher() {
                            public void afterTextChanged(Editable s) {
                                // Edits are written live into itemsSelected[temp], so the dialog's
                                // Lưu button has nothing left to copy. After "Bỏ chọn tất cả!" the
                                // list is empty, and the size check makes any later edits do
                                // nothing.
                                if (itemsSelected.size() > temp) {
                                    // A positive value is stored and then reformatted, using the
                                    // same early return as the etSoXuat watcher to end the setText
                                    // loop. Zero, negative or unparsable input stores 0 and clears
                                    // the box.
                                    if (Model.parseInt(descriptionBox.getText().toString().replace(",", "")) > 0) {
                                        itemsSelected.set(temp, Model.parseInt(descriptionBox.getText().toString().replace(",", "")));
                                        if (descriptionBox.getText().toString().equals(Model.dfInt.format(Model.parseDouble(descriptionBox.getText().toString())))) {
                                            return;
                                        }
                                        descriptionBox.setText(Model.dfInt.format(Model.parseDouble(descriptionBox.getText().toString())));
                                        descriptionBox.setSelection(descriptionBox.getText().toString().length());
                                    } else {
                                        itemsSelected.set(temp, 0);
                                        if (descriptionBox.getText().toString().replace(",", "").trim().length() > 0) {
                                            descriptionBox.setText("");
                                        }
                                    }
                                }
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count,
                                                          int after) {
                            }

                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }
                        });


                        if (itemsSelected.size() > i) {
                            // The watcher is attached first, so this setText runs it. A stored 0
                            // formats to a non-empty "0", reaches the else branch and is cleared,
                            // leaving an empty box. A positive stored value is written back
                            // unchanged.
                            descriptionBox.setText(Model.dfInt.format(itemsSelected.get(i)));
                        }
                    } else {
                        if (itemsSelected.size() > i) {
                            itemsSelected.set(i, -1);
                        }
                        descriptionBox.setClickable(false);
                        descriptionBox.setText("Tăng theo phần trăm");
                    }
                    layoutItem.addView(descriptionBox);
                    layoutChitieu.addView(layoutItem);
                }

                builder.setNegativeButton("Bỏ chọn tất cả!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Replaces the list with an empty one. The next opening resizes it back to
                        // all zeros, because its size no longer matches.
                        itemsSelected = new ArrayList<>();
                        btnGiaiDoan.setText("Nhấn để chọn");
                    }
                });
                builder.setPositiveButton("Lưu!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Values were already written by the watchers, so Lưu only resets the
                        // button label.
                        btnGiaiDoan.setText("Nhấn để chọn");
                    }
                });
                builder.setView(layoutChitieu);
                AlertDialog dialog = builder.create();
                dialog.show();

            } else {


                items = new String[giaidoan.length];
                checkList = new boolean[giaidoan.length];
                // Checkbox shape: entry i starts checked when itemsSelected contains the index i,
                // for example from the DangKy values restored in LoadCT_Callback.
                for (int i = 0; i < giaidoan.length; i++) {
                    String[] gdChitieu = giaidoan[i].split(" # ");
                    items[i] = gdChitieu[0];
                    checkList[i] = false;
                    for (int j = 0; j < itemsSelected.size(); j++) {
                        if(itemsSelected.get(j) == i) {
                            checkList[i ] = true;
                        }
                    }


                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Chọn Giai đoạn đăng ký:");
                builder.setMultiChoiceItems(items, checkList, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int selectedItemId,
                                        boolean isSelected) {
                        if (isSelected) {
                            // A check adds its 0-based index. Unchecking removes it by value
                            // through Integer.valueOf, not by list position; a plain int argument
                            // would remove by position instead.
                            itemsSelected.add(selectedItemId);
                            Log.d("hello-------", "selectedItemId--------= " + selectedItemId);
                        } else if (itemsSelected.contains(selectedItemId)) {
                            itemsSelected.remove(Integer.valueOf(selectedItemId));
                        }
                    }
                })
                        .setPositiveButton("Lưu!", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String giaidoanChon = "";
                                // The label lists the chosen names in selection order, each
                                // followed by a comma. Example: entries A, B, C with selections
                                // [2, 0] give "C,A,". Indices at or beyond the entry count are
                                // skipped, and an empty result falls back to "Nhấn để chọn".
                                for (int i = 0; i < itemsSelected.size(); i++) {
                                    if (itemsSelected.get(i) < giaidoan.length) {
                                        String[] gdChitieu = giaidoan[itemsSelected.get(i)].split(" # ");

                                        giaidoanChon += gdChitieu[0]+",";
                                    }
                                }
                                if (giaidoanChon.trim().length() <= 0) {
                                    giaidoanChon = "Nhấn để chọn";
                                }
                                btnGiaiDoan.setText(giaidoanChon);
                            }
                        })
                        .setNegativeButton("Bỏ chọn tất cả!", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Clears every selection. The checkboxes start from this empty
                                // list the next time the dialog opens.
                                itemsSelected = new ArrayList<>();
                                btnGiaiDoan.setText("Nhấn để chọn");

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any parsing error while building either dialog ends here with an alert, and no
            // dialog is shown.
            Model.ThongBao(this, "Lỗi", "Trung tâm chưa khai báo giai đoạn");
            return;
        }
    }
}
