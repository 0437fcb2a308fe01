/*
 * Shows the promotion programs that apply to the order being entered, lets the user re-run
 * promotion calculation ("Điều Chỉnh"), and applies the result back to the order screen ("Lưu").
 * The promotion lists are shared through static fields of NhapDonHangActivity: initData copies and
 * renumbers them, initCtkm rebuilds the screen from them, and getKhuyenMai overwrites them from a
 * worker thread. The recalculation path runs DieuChinhKhuyenMai, then ApKhuyenMai, then
 * getKhuyenMai on a background thread, and finally apKmCallback on the UI thread, which reloads
 * the data. The busy flag set by setDangXuLy gates both buttons, so only one such action runs at a
 * time.
 */
package geso.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.Ctkhuyenmai;
import geso.model.DonhangList;
import geso.model.KhuyenMai;
import geso.model.Sanpham2;
import geso.model.TichLuy;
import geso.view.KhuyenMaiRow;

import java.util.ArrayList;
import java.util.List;

public class KhuyenMaiActivity extends Activity {

    boolean TEST_MODE = false;
    MainInfo info;
    /**
     * Busy flag: while true, both action buttons ignore clicks and are disabled, and the main
     * content is hidden.
     */
    boolean dangXuLy = false;
    boolean coTheHuy = false;
    /**
     * Timeout of the countdown, in milliseconds (10 000 ms, 10 seconds).
     */
    int OVERTIME = 10 * 1000;
    CountDownTimer timer;
    String ngaynhap = "", khId = "", dhId = "", chietkhau = "";
    /**
     * Static, and copied from info in onCreate; it selects between the online and offline
     * promotion sources in getKhuyenMai.
     */
    public static boolean runOnline = false;
    Button backBtn, saveBtn, dieuchinhBtn;
    TextView clickHuy;
    public LinearLayout wrapLayout, mainLayout, loadingLayout;
    public RelativeLayout warningLayout;
    /**
     * True when at least one loaded program has its shared-product flag equal to "1"; saving is
     * refused while it is set.
     */
    public boolean checkDung = false;
    public List<Ctkhuyenmai> ctkmList = null;
    public List<KhuyenMaiRow> rows = null;
    ProgressDialog dialog = null;

    /**
     * Layout parameters taken from the hidden sample views in the layout, so rows can be laid out
     * like those templates.
     */
    ViewGroup.LayoutParams contentParam, kmParam, spListParam, spParam;
    RelativeLayout.LayoutParams diengiaiParam, btnUpParam, sttParam, spTenParam, spSlParam, ckChonParam;
    RecyclerView RecyclerViewKM = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.khuyenmai);

        try {
            Bundle extras = getIntent().getExtras();
            info = (MainInfo) extras.getSerializable("info");
            runOnline = info.runOnline;
            // Each extra is read as a CharSequence and converted to a String, so an absent key
            // throws, lands in the catch below, and leaves the remaining fields at "".
            dhId = extras.getCharSequence("SoDonHang").toString();
            khId = extras.getCharSequence("khId").toString();
            chietkhau = extras.getCharSequence("ChietKhau").toString();
            ngaynhap = extras.getCharSequence("ngaynhap").toString();
        } catch (Exception er) {
            Log.d("onCreate", "Exception Message = " + er.getMessage());
        }

        if (info == null)
            finish();

        RecyclerViewKM = findViewById(R.id.RecyclerViewKM);
        wrapLayout = (LinearLayout) findViewById(R.id.wrapLayout);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        warningLayout = (RelativeLayout) findViewById(R.id.warningLayout);

        clickHuy = (TextView) findViewById(R.id.clickHuy);
        rows = new ArrayList<KhuyenMaiRow>();

        kmParam = findViewById(R.id.sampleKhuyenMai).getLayoutParams();
        contentParam = findViewById(R.id.sampleKMHeader).getLayoutParams();
        diengiaiParam = (RelativeLayout.LayoutParams) findViewById(R.id.sampleDiengiai).getLayoutParams();
        btnUpParam = (RelativeLayout.LayoutParams) findViewById(R.id.sampleBtnUp).getLayoutParams();
        sttParam = (RelativeLayout.LayoutParams) findViewById(R.id.sampleStt).getLayoutParams();

        spListParam = findViewById(R.id.sampleSpList).getLayoutParams();
        spParam = findViewById(R.id.sampleSp).getLayoutParams();
        spTenParam = (RelativeLayout.LayoutParams) findViewById(R.id.sampleSpTen).getLayoutParams();
        spSlParam = (RelativeLayout.LayoutParams) findViewById(R.id.sampleSpSl).getLayoutParams();

        // The description is pinned to the top and stretched across both edges, while the product
        // name sits top-left and the quantity sits top-right.
        diengiaiParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        diengiaiParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        diengiaiParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        spTenParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        spTenParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        spSlParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        spSlParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        // Interval equals total, so this timer effectively fires only onFinish, 10 s after each
        // start in setDangXuLy.
        timer = new CountDownTimer(OVERTIME, OVERTIME) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                coTheHuy = true;
            }
        };

        backBtn = (Button) findViewById(R.id.btnBack);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dieuchinhBtn = (Button) findViewById(R.id.btnDieuChinh);
        dieuchinhBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The busy check stops a double tap from starting a second recalculation while one
                // is already in flight.
                if (!dangXuLy) {
                    setDangXuLy(true);
                    DieuChinhKhuyenMai();
                }
            }
        });
        saveBtn = (Button) findViewById(R.id.btnSave);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dangXuLy) {
                    setDangXuLy(true);
                    LuuKhuyenMai();
                }
            }
        });

        clickHuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDangXuLy(false);

            }
        });

        // The screen starts in the busy state; initCtkm clears it once the rows are built.
        setDangXuLy(true);
        initData();
        initCtkm();
    }

    /**
     * Validates every row in order and stops at the first failure, reporting it with a 1-based
     * program number. On success it sets the order screen's apply and reload flags and closes the
     * activity, on both branches of the dhId check.
     */
    public void LuuKhuyenMai() {
        Log.d(" LuuKhuyenMai ", "");

        // Programs that share products must go through "Điều Chỉnh" first, which reloads the data
        // and recomputes checkDung.
        if (!checkDung) {
            for (int i = 0; i < rows.size(); i++) {
                if (!rows.get(i).checkTongLuong()) {
                    ThongBao("Lỗi", "Tổng lượng sản phẩm trong CTKM " + (i + 1) + " vượt quá số lượng cho phép (" + rows.get(i).maxTongLuong + ")");
                    setDangXuLy(false);
                    return;
                }
                // updateKhuyenMai runs before the selected-product check, so that check reads the
                // row's current input.
                rows.get(i).updateKhuyenMai();
                if (rows.get(i).batkytrong && rows.get(i).khuyenmai.getSanpham2Selected().length() == 0) {
                    ThongBao("Lỗi", "Bạn chưa nhập số lượng sản phẩm cho CTKM " + (i + 1));
                    setDangXuLy(false);
                    return;
                }
            }

            Log.d("KhuyenMaiActivity", "Áp thành công");
            if (dhId != null && dhId.trim().length() > 0) {
                NhapDonHangActivity.apKmF = true;
                NhapDonHangActivity.needToReload = true;
                this.finish();
            } else {
                NhapDonHangActivity.apKmF = true;
                NhapDonHangActivity.needToReload = true;
                this.finish();
            }
        } else {
            ThongBao("Lỗi", "Có chương trình khuyến mại dùng chung sản phẩm. Bạn phải nhấn 'Điều Chỉnh' trước !");
            setDangXuLy(false);
        }

    }

    /**
     * Builds the sort string "scheme#stt" joined by ';'. For example, programs A with STT 0 and B
     * with STT 1 give "A#0;B#1;", and the trailing ';' is then trimmed.
     */
    public void DieuChinhKhuyenMai() {
        if (dialog != null)
            dialog.dismiss();
        dialog = ProgressDialog.show(this, "Xử lý...", "Đang xử lý chương trình, vui lòng chờ...", true, true);

        /**
         * Bat dau sort
         */
        String chuoi = "";
        for (int i = 0; i < ctkmList.size(); i++) {
            String stt = String.valueOf(ctkmList.get(i).getSTT());
            if (stt.trim().length() <= 0)
                stt = "1000";
            chuoi += ctkmList.get(i).getScheme() + "#" + stt + ";";
        }

        Log.d("Chuoi", chuoi);

        // The length guard keeps substring from failing when there are no programs, so an empty
        // list passes an empty string.
        if (chuoi.length() > 0)
            chuoi = chuoi.substring(0, chuoi.length() - 1);

        if (dhId.trim().length() > 0)
            ApKhuyenMai(NhapDonHangActivity.dh_spList, chuoi);
        else
            ApKhuyenMai(NhapDonHangActivity.dh_spList, chuoi);
    }

    public void ApKhuyenMai(final List<Sanpham2> spList, final String chuoiSort) {
        // The progress dialog from DieuChinhKhuyenMai is replaced here with the "checking
        // promotions" one.
        if (dialog != null)
            dialog.dismiss();
        dialog = ProgressDialog.show(this, "Xử lý...", "Đang kiểm tra khuyến mại, vui lòng chờ...", true, true);
        Thread thread = new Thread() {
            public void run() {
                // The worker thread gets its own Looper before the fetch. The Looper is told to
                // quit before Looper.loop(), so the loop returns and the thread ends.
                Looper.prepare();
                getKhuyenMai(spList, chuoiSort);
                // The message is sent only after getKhuyenMai has stored its results, so the
                // handler sees the new lists.
                apKmCallback.sendEmptyMessage(0);
                Looper.myLooper().quit();
                Looper.loop();
            }
        };
        thread.start();
    }

    /**
     * Fetches order-level promotions and accumulation (tích lũy) programs, either through the
     * online calls or through the offline ones that take this Context. It stores both lists in
     * NhapDonHangActivity's static fields instead of returning them.
     */
    private void getKhuyenMai(List<Sanpham2> dh_spList, String chuoiSort) {
        DonhangList dhl = new DonhangList();
        // The DonhangList carries only the order id and is passed to the accumulation lookups.
        dhl.setid(dhId); // KM theo đơn hàng, KM tích lũy

        List<Ctkhuyenmai> ctkmList;
        List<Ctkhuyenmai> cttlList;

        if (runOnline) {
            ctkmList = KhuyenMai.getAllKhuyenMai(info, khId, ngaynhap, dh_spList, "1", chuoiSort, dhId, "");
            cttlList = TichLuy.getAllTichLuy_TheoDH(info, dhl);
        } else {
            ctkmList = KhuyenMai.getAllKhuyenMai_Offline(this, info, khId, ngaynhap, dh_spList, "1", chuoiSort);
            cttlList = KhuyenMai.getAllKhuyenMai_TheoDH_Offline(this, info, dhl);
        }
        Log.d("getKhuyenMai", "VO dry");
        NhapDonHangActivity.ctkmList = ctkmList;
        NhapDonHangActivity.cttlList = cttlList;
    }

    /**
     * Shows a modal alert whose single "Ok" button simply closes it.
     */
    private void ThongBao(String tieude, String noidung) {
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(this);
        alertDialog2.setTitle(tieude);
        alertDialog2.setMessage(noidung);
        alertDialog2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog2.show();
    }

    /**
     * Takes the order screen's current promotion list, or an empty list if it is null. It
     * renumbers each program's STT and sort order to its list index (0, 1, 2…), which
     * DieuChinhKhuyenMai later sends in the sort string.
     */
    private void initData() {
        checkDung = false;
        if (dhId.trim().length() > 0) {
            ctkmList = NhapDonHangActivity.ctkmList;
        } else {
            ctkmList = NhapDonHangActivity.ctkmList;
        }

        if (ctkmList == null)
            ctkmList = new ArrayList<Ctkhuyenmai>();
        else {
            for (int i = 0; i < ctkmList.size(); i++) {
                ctkmList.get(i).setSTT(i);
                ctkmList.get(i).setThutuSort(i);
                // Compares against the literal "1" and stops testing once one match is found.
                if (!checkDung && ctkmList.get(i).getDungSanpham2().equals("1"))
                    checkDung = true;
            }

        }
    }

    public void createANewRow(final Ctkhuyenmai khuyenmai) {
    }

    /**
     * Clears the old views and the rows list before rebuilding, so a reload after recalculation
     * does not keep stale rows.
     */
    private void initCtkm() {
        mainLayout.removeAllViews();
        rows.clear();
        for (int i = 0; i < ctkmList.size(); i++) {
            createANewRow(ctkmList.get(i));
        }

        // The warning banner and the list are shown only when a shared-product program exists.
        if (checkDung) {
            warningLayout.setVisibility(View.VISIBLE);
            RecyclerViewKM.setVisibility(View.VISIBLE);
       } else {
            RecyclerViewKM.setVisibility(View.GONE);
            warningLayout.setVisibility(View.GONE);
        }

        if (dialog != null)
            dialog.dismiss();

        setDangXuLy(false);
    }

    /**
     * Besides toggling the flag, entering the busy state disables both buttons, hides wrapLayout,
     * and restarts the timer.
     */
    public void setDangXuLy(boolean laDangXuLy) {
        dangXuLy = laDangXuLy;

        dieuchinhBtn.setEnabled(!laDangXuLy);
        saveBtn.setEnabled(!laDangXuLy);

        wrapLayout.setVisibility(laDangXuLy ? View.GONE : View.VISIBLE);
        if (laDangXuLy) {
            coTheHuy = true;
            timer.start();
        }
    }

    /**
     * Created with the no-argument constructor while the activity is being set up, so it is bound
     * to that thread's Looper and handleMessage runs on the UI thread. That lets it touch views
     * after the worker finishes.
     */
    private Handler apKmCallback = new Handler() {
        public void handleMessage(Message msg) {
            if (dialog != null)
                dialog.dismiss();

            // Both conditions test the same list, so the reload happens only when the promotion
            // list is non-null and non-empty.
            if ((NhapDonHangActivity.ctkmList != null && NhapDonHangActivity.ctkmList.size() > 0)
                    || (NhapDonHangActivity.ctkmList != null && NhapDonHangActivity.ctkmList.size() > 0)
            ) {
                initData();
                initCtkm();
            } else {
                ThongBao("Thông báo", "Không có chương trinh khuyến mại nào cho đơn hàng theo điều kiện bạn chọn.");
                setDangXuLy(false);
            }
        }
    };
}
