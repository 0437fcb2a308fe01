/*
 * Lists Thutien records for the session held in MainInfo and opens them in ThuTienDialog, with a
 * customer autocomplete above the list. Loading runs in two chained stages. onCreate starts a
 * worker that fills khList, and its Handler message builds the autocomplete on the UI thread. That
 * step starts a second worker that fills ttList, whose message fills the ListView; each worker
 * shows a progress dialog that the matching handler closes. myListKH and the list rows share
 * indexes with khList and ttList, so a clicked string maps back to its record; setSearchResource
 * separately wires two month-paged date spinners.
 */
package geso.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.FilterWithSpaceAdapter;
import geso.model.KhachHang;
import geso.model.Model;
import geso.model.Thutien;
import geso.view.ThuTienDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ThuTienListActivity extends RootActivity{
    ListView listviewThutien = null;
    MainInfo info;
    Thutien tt = null;

    /**
     * Written by the worker in LoadThutien and read by uiCallback only after that worker's message
     * arrives; row i of the ListView shows ttList.get(i).
     */
    List<Thutien> ttList = null;
    /**
     * Filled once by load_kh_tbh; myListKH holds one display string per entry at the same index.
     */
    List<KhachHang> khList = null;
	Button  backBtn, btnSearch;
	AutoCompleteTextView autoKH = null;
	ImageButton btnRemoveSanPham = null;
	/**
	 * Static, so it outlives this instance and can be set without a reference to it; onResume
	 * reloads the list when it is true and then clears it.
	 */
	public static boolean needToReloadDonHangList = false;

	/**
	 * khId is reset in onCreate and set to the picked customer's maKh by the autoKH item listener.
	 */
	String khId = "", batdau = "", ketthuc = "";

	Spinner spinnerNgay = null, spinnerNgay2 = null;
	Button btnTruoc = null, btnSau = null, btnTruoc2 = null, btnSau2 = null;
	Calendar cal = Calendar.getInstance();
	ArrayAdapter<String> ngayAa = null;
	List<String> ngayArr = null;
	/**
	 * Day, month (1 to 12, unlike Calendar.MONTH) and year of the first picker; ngay2, thang2 and
	 * nam2 play the same role for the second.
	 */
	int ngay, thang, nam;

	ArrayAdapter<String> ngayAa2 = null;
	List<String> ngayArr2 = null;
	int ngay2, thang2, nam2;
	/**
	 * Each picker's selected day as a yyyy-MM-dd string from toNgay.
	 */
	String now = "", now2 = "";

	ArrayAdapter<String> thutienAA = null;
	List<String> thutienArr = null;

	ViewGroup.LayoutParams param;

	ViewGroup.LayoutParams dhParam;

    // Formats a date as yyyy-MM-dd
    public String toNgay(int dd2, int mm2, int yy2) {

        // Days and months below 10 get a leading zero; the year is appended as is. Example:
        // toNgay(5, 11, y) yields y followed by "-11-05".
        String dd;
        if (dd2 > 9)
            dd = dd2 + "";
        else
            dd = "0" + dd2;

        String mm;
        if (mm2 > 9)
            mm = mm2 + "";
        else
            mm = "0" + mm2;


        String yy = yy2 + "";

        return yy + "-" + mm + "-" + dd;
    }
    /**
     * Rebuilt by TaiThongTinKhachHang_TheoTuyen_autocomplete in khList order; the autoKH item
     * listener looks strings up here to find the khList entry.
     */
    public  static List<String> myListKH = new ArrayList<String>();

    /**
     * Binds both date pickers and their month buttons, starts both on today and fills both
     * spinners. ngayArr and ngayArr2 must exist before khoitaoLich and khoitaoLich2 run, since
     * those clear and refill them.
     */
    public void setSearchResource() {
        Date d = new Date();
        btnTruoc = (Button) this.findViewById(R.id.btnTruoc);
        btnSau = (Button) this.findViewById(R.id.btnSau);
        spinnerNgay = (Spinner) this.findViewById(R.id.spinnerNgay);
        btnTruoc2 = (Button) this.findViewById(R.id.btnTruoc2);
        btnSau2 = (Button) this.findViewById(R.id.btnSau2);
        spinnerNgay2 = (Spinner) this.findViewById(R.id.spinnerNgay2);

        btnTruoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paging always moves to day 1, so khoitaoLich then selects the first entry. Going
                // back from month 1 wraps to month 12 of the previous year.
                ngay = 1;
                if (thang <= 1) {
                    thang = 12;
                    nam--;
                } else
                    thang--;
                khoitaoLich();
            }
        });

        btnSau.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ngay = 1;
                // Mirror of the previous button: month 12 wraps to month 1 of the next year.
                if (thang >= 12) {
                    thang = 1;
                    nam++;
                } else
                    thang++;
                khoitaoLich();
            }
        });

        // Same paging for the second picker, on ngay2, thang2, nam2 and khoitaoLich2.
        btnTruoc2.setOnClickListener(new View.OnClickListener() {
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

        btnSau2.setOnClickListener(new View.OnClickListener() {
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

        // Calendar.MONTH is zero-based, hence the + 1 to keep thang in 1 to 12.
        thang = cal.get(Calendar.MONTH) + 1;
        nam = cal.get(Calendar.YEAR);
        ngay = cal.get(Calendar.DAY_OF_MONTH);
        now = toNgay(ngay, thang, nam);

        thang2 = cal.get(Calendar.MONTH) + 1;
        nam2 = cal.get(Calendar.YEAR);
        ngay2 = cal.get(Calendar.DAY_OF_MONTH);
        now2 = toNgay(ngay, thang, nam);

        if (ngayArr == null)
            ngayArr = new ArrayList<String>();

        if (ngayArr2 == null)
            ngayArr2 = new ArrayList<String>();

        khoitaoLich();
        khoitaoLich2();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.thutienlist);

		// Any failure reading the extras (no extras, wrong type) is logged and leaves info null,
		// which the check below handles.
		try {
			Bundle bundle = this.getIntent().getExtras();
			info = (MainInfo) bundle.getSerializable("info");
			runOnline = info.runOnline;
		}

		catch (Exception ex) {
			Log.d("DonHangListActivity.onCreate", "Exception Message = " + ex.getMessage());
		}
		// finish() only schedules the close, so return right away while info is null.
		if (info == null) {
			MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
			finish();
			return;
		}
		khId = "";

        // The flag is static and may still be true from another instance; clearing it means the
        // first load comes only from the customer chain, not also from onResume, which runs right
        // after onCreate.
        needToReloadDonHangList = false;

        // Must exist before the worker starts, because load_kh_tbh adds into it.
        khList = new ArrayList<KhachHang>();
        this.TaiThongTinKhachHang_TheoTuyen("");

		backBtn = (Button) findViewById(R.id.btnBack);

		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ThuTienListActivity.this.finish();
			}
		});

		btnSearch = (Button) findViewById(R.id.btnSearch);

		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

                // Opens the dialog with a blank Thutien and the customer list as loaded so far.
                new ThuTienDialog(ThuTienListActivity.this, info, new Thutien(),khList).showTT();

            }



        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (needToReloadDonHangList) {
            LoadThutienList();
            needToReloadDonHangList = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs on the worker thread started by LoadThutienList.
     */
    private void LoadThutien() {
        ttList = Thutien.ThuTien_GetList(info);
    }

    /**
     * Created while the activity object is constructed on the main thread, so this Handler uses
     * the main Looper and handleMessage may touch views. An empty result clears any rows shown
     * before and shows a notice; otherwise each record becomes one row built from thutienId,
     * khTen, lydo and sotienthu (formatted with Model.dfInt).
     */
    private Handler uiCallback = new Handler() {
        public void handleMessage(Message msg) {

            if (ttList.size() <= 0) {

                // Both are still null when the first load is empty, since they are only created in
                // the non-empty branch.
                if (thutienArr != null && thutienAA != null) {
                    thutienArr.clear();
                    thutienAA.notifyDataSetChanged();
                }
                ThongBao("Không có thu tiền trong ngày");

            } else {

                // Reuse the list bound to the adapter so that a reload is shown
                if (thutienArr == null)
                    thutienArr = new ArrayList<String>();
                else
                    thutienArr.clear();

                for (int i = 0; i < ttList.size(); i++) {

                    thutienArr.add("Mã đơn Thu tiền:" + ttList.get(i).thutienId + "KH:" + ttList.get(i).khTen + "\n" +
                            "Ghi chú:" + ttList.get(i).lydo + "\n" +
                            "Số tiền thu:" + Model.dfInt.format(ttList
                                    .get(i).sotienthu));
                }

                // The first non-empty load creates the adapter over thutienArr and the click
                // listener; later loads only refill thutienArr and notify.
                if (thutienAA == null) {
                    listviewThutien = (ListView) findViewById(R.id.listviewThutien);
                    thutienAA = new ArrayAdapter<String>(ThuTienListActivity.this,
                            android.R.layout.simple_list_item_1,
                            android.R.id.text1, thutienArr);
                    listviewThutien.setAdapter(thutienAA);

                    listviewThutien
                            .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                                    // Row position equals the ttList index because rows are added
                                    // in ttList order; the field is read at click time, so the
                                    // newest list is used.
                                    tt = ttList
                                            .get(position);
                                    new ThuTienDialog(ThuTienListActivity.this, info, tt, khList).showTT();




                                }
                            });

                } else {
                    thutienAA.notifyDataSetChanged();
                    listviewThutien.setAdapter(thutienAA);
                }
            }

            // Closes the progress dialog opened by LoadThutienList, on both branches.
            closeDialog();
        }
    };

    /**
     * Runs on the main thread after the customer worker finishes. It builds the autocomplete only
     * when customers arrived; that step goes on to load the Thutien list, so with no customers
     * this chain never loads it.
     */
    private Handler uiLocKhCallback = new Handler() {
        public void handleMessage(Message msg) {
            closeDialog();

            if (khList != null && khList.size() > 0) {
                TaiThongTinKhachHang_TheoTuyen_autocomplete();
            } else {
                ThongBao("Thông Báo", "Không thể tải thông tin khách hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
            }
        }
    };

    private void TaiThongTinKhachHang_TheoTuyen(final String tbhId) {
        // Closed again by uiLocKhCallback once the worker has sent its message.
        this.showDialog("Xử lý...", "Đang tải thông tin Khách hàng, vui lòng đợi...");

        Thread thread = new Thread() {
            public void run() {
                // The worker needs its own Looper before Looper.loop(). The Looper is told to quit
                // first, so Looper.loop() returns and the thread ends after the message is sent.
                Looper.prepare();
                // Fetches over the network or from local storage, off the UI thread.
                load_kh_tbh(tbhId);
                uiLocKhCallback.sendEmptyMessage(0);
                Looper.myLooper().quit();
                Looper.loop();
            }
        };

		thread.start();

    }
    /**
     * Adds to khList rather than replacing it; onCreate creates khList empty just before this
     * runs. Online, a null parse result leaves khList empty; offline, getKhList_Offline fills
     * khList itself.
     */
    private void load_kh_tbh(String tbhId) {
        if (info.runOnline) { // thiết bị đang trong trạng thái online
            // getKhachHangList answers a JSON string (as MainActivity reads it), not a DataSet.
            List<KhachHang> list = KhachHang.getKhList(Model.getResultFromService("getKhachHangList", info.url,
                    new String[] { "ddkdId", "tbhId", "nppId" }, new String[] { info.ddkdId, tbhId, info.nppId },
                    "ThuTienListActivity", "Tải khách hàng", 0));
            if (list != null)
                khList.addAll(list);
        } else { // thiết bị đang trong trạng thái offline
            KhachHang.getKhList_Offline(ThuTienListActivity.this, info, tbhId, khList);
        }
    }

    /**
     * Must run on the UI thread after khList is filled. It wires the clear button and the pick
     * listener, builds the display strings, presets the field to the first one, then starts
     * LoadThutienList.
     */
    public void TaiThongTinKhachHang_TheoTuyen_autocomplete() {
        btnRemoveSanPham = (ImageButton) findViewById(R.id.btnRemoveSanPham);
        btnRemoveSanPham.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ends with a single space and the caret after it, so the text length meets the
                // threshold of 1 set below.
                autoKH.setText("");
                autoKH.requestFocus();
                autoKH.setText(" ");
                autoKH.setSelection(autoKH.getText().length());
            }
        });
        autoKH = (AutoCompleteTextView) findViewById(R.id.autoKH);
        autoKH.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView a, View v, int position, long id) {
                String selection = (String) a.getItemAtPosition(position);


                // myListKH is in khList order, so the string's index picks the customer; a string
                // not found falls back to entry 0, and with duplicate strings indexOf returns the
                // first.
                int index = myListKH.indexOf(selection);
                if (index < 0) {
                    index = 0;
                }
                khId = khList.get(index).getMaKh();


            }
        });

        String[] arrayStringhngHoa = new String[khList.size()];

        Log.d("vvvvvvv", "dddddddd");
        for (int i = 0; i < khList.size(); i++) {
            KhachHang kh = khList.get(i);
            // Entry 0 shows only the name. Each later entry is " name -- phone -- code", prefixed
            // " (*)" when davt is not "0", with a blank phone replaced by a space. Example: tenKh
            // T, sodienthoai P, maKh M, davt 1 gives " (*)T -- P -- M".
            if ( i > 0) {
                if (khList.get(i).davt.equals("0")) {
                    arrayStringhngHoa[i] = " " + kh.getTenKh() + " -- " + (khList.get(i).getSodienthoai().equals("") ? " " : khList.get(i).getSodienthoai()) + " -- " +
                            khList.get(i).getMaKh();
                } else {
                    arrayStringhngHoa[i] = " (*)" + kh.getTenKh() + " -- " + (khList.get(i).getSodienthoai().equals("") ? " " : khList.get(i).getSodienthoai()) + " -- " +
                            khList.get(i).getMaKh();
                }

            }else {
                arrayStringhngHoa[i] = kh.getTenKh();
            }

        }
        String[] array = arrayStringhngHoa;
        myListKH = new ArrayList<String>();
        Collections.addAll(myListKH, array);

        FilterWithSpaceAdapter<String> adapterSP = new FilterWithSpaceAdapter<String>(this,
                R.layout.option_dropdown, arrayStringhngHoa);

        autoKH.setTextSize(16);
        autoKH.setAdapter(adapterSP);

        // The huge threshold keeps setText from opening the dropdown for the preset text; it is
        // then set back to 1 so typing one character filters. khList is non-empty here, as
        // uiLocKhCallback checks, so myListKH has an entry 0.
        autoKH.setThreshold(100000);
        autoKH.setText(myListKH.get(0));
        autoKH.setSelection(autoKH.getText().length());
        autoKH.setThreshold(1);

        LoadThutienList();
    }
    /**
     * Also called by onResume when needToReloadDonHangList is set. Uses the same worker pattern as
     * the customer load; the dialog shown here is closed by uiCallback.
     */
    public void LoadThutienList() {
        this.showDialog("Xử lý...", "Đang tải thông tin đơn hàng, vui lòng đợi...");

        Thread thread = new Thread() {
            public void run() {
                Looper.prepare();
                LoadThutien();
                uiCallback.sendEmptyMessage(0);
                Looper.myLooper().quit();
                Looper.loop();
            }
        };

        thread.start();

    }

    /**
     * Refills ngayArr with one yyyy-MM-dd string per day of thang/nam and reselects ngay. Example:
     * thang 2 in a leap year gives 29 entries, the last ending in -02-29.
     */
    public void khoitaoLich() {
        Calendar mycal = Calendar.getInstance();
        // Calendar months are zero-based. Day 1 is set so that a current day beyond the target
        // month's length cannot roll the date into the next month.
        mycal.set(Calendar.MONTH, thang - 1);
        mycal.set(Calendar.YEAR, nam);
        mycal.set(Calendar.DAY_OF_MONTH, 1);

        int lastDayOfMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
        mycal.set(Calendar.DAY_OF_MONTH, lastDayOfMonth);
        lastDayOfMonth = mycal.get(Calendar.DATE);
        Log.d("Map.khoitaoLich", "lastDayOfMonth = " + lastDayOfMonth);

        ngayArr.clear();

        for (int i = 1; i < lastDayOfMonth + 1; i++)
            ngayArr.add(toNgay(i, thang, nam));

        // The first call creates the adapter over ngayArr and the listener; later calls only
        // refill that same list and notify.
        if (ngayAa == null) {
            ngayAa = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, ngayArr);
            ngayAa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerNgay.setAdapter(ngayAa);

            spinnerNgay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Position 0 is day 1, so the day is position + 1.
                    ngay = position + 1;
                    now = spinnerNgay.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });
        } else {
            ngayAa.notifyDataSetChanged();
            spinnerNgay.setAdapter(ngayAa);
        }
        // Keeps the current day when it exists in the new month, else selects day 1.
        if (ngay >= 1 && ngay <= lastDayOfMonth)
            spinnerNgay.setSelection(ngay - 1);
        else
            spinnerNgay.setSelection(0);
    }

    /**
     * Same as khoitaoLich for the second picker, on ngayArr2, ngayAa2, thang2, nam2 and ngay2.
     */
    public void khoitaoLich2() {
        Calendar mycal = Calendar.getInstance();
        mycal.set(Calendar.MONTH, thang2 - 1);
        mycal.set(Calendar.YEAR, nam2);
        mycal.set(Calendar.DAY_OF_MONTH, 1);

        int lastDayOfMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
        mycal.set(Calendar.DAY_OF_MONTH, lastDayOfMonth);
        lastDayOfMonth = mycal.get(Calendar.DATE);
        Log.d("Map.khoitaoLich", "lastDayOfMonth = " + lastDayOfMonth);

        ngayArr2.clear();
        for (int i = 1; i < lastDayOfMonth + 1; i++)
            ngayArr2.add(toNgay(i, thang2, nam2));

        if (ngayAa2 == null) {
            ngayAa2 = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, ngayArr2);
            ngayAa2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerNgay2.setAdapter(ngayAa2);

            spinnerNgay2
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            ngay2 = position + 1;
                            now2 = spinnerNgay2.getSelectedItem().toString();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    });
        } else {
            ngayAa2.notifyDataSetChanged();
            spinnerNgay2.setAdapter(ngayAa2);
        }

        if (ngay2 >= 1 && ngay2 <= lastDayOfMonth)
            spinnerNgay2.setSelection(ngay2 - 1);
        else
            spinnerNgay2.setSelection(0);
    }

}
