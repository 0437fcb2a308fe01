/*
 * Shows the promotion dialog for an order, working on the static promotion list held by
 * NhapDonHangActivity. initData numbers the entries, and initCtkm builds one KhuyenMaiRow per
 * entry; if any entry shares products, it also shows a drag-and-swipe list and a warning. "Điều
 * chỉnh" sends the current entries, in their current order, to a background query and rebuilds
 * from the result. "Lưu" checks each row and then calls the activity's save. The dangXuLy flag,
 * changed only through setDangXuLy, blocks both buttons while work is in progress, and the
 * constructor leaves it set until initCtkm ends.
 */
package geso.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import geso.Adapter.CustomAdapterRowKm;
import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.Ctkhuyenmai;
import geso.model.DonhangList;
import geso.model.KhuyenMai;
import geso.model.Model;
import geso.view.KhuyenMaiRow;
import geso.view.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class ApKhuyenMaiDialog {
    private CustomAdapterRowKm customAdapter;
    /**
     * Busy flag: the adjust and save handlers check it first, so a second tap during processing
     * does nothing.
     */
    boolean dangXuLy = false;
    public Dialog dialog;
    public LinearLayout wrapLayout;
    public LinearLayout mainLayout;
    public LinearLayout loadingLayout;
    public RelativeLayout warningLayout;
    TextView clickHuy;
    /**
     * True when some entry has dungsanpham "1". It turns on the reorder list and warning, and
     * makes LuuKhuyenMai refuse to save.
     */
    public boolean checkDung = false;

    /**
     * One row per entry of the static list, in list order, rebuilt by initCtkm. LuuKhuyenMai
     * reports a failing row as its index + 1.
     */
    public List<KhuyenMaiRow> rows = null;
    RecyclerView RecyclerViewKM = null;
    MainInfo info;
    NhapDonHangActivity activity;
    ViewGroup.LayoutParams kmParam, contentParam;
    RelativeLayout.LayoutParams diengiaiParam;
    RelativeLayout.LayoutParams btnUpParam;
    RelativeLayout.LayoutParams sttParam,soSuatParam;
    RelativeLayout.LayoutParams cbKhongLayCTKMParam;
    ViewGroup.LayoutParams spListParam;
    ViewGroup.LayoutParams spParam;

    Button backBtn, dieuchinhBtn, saveBtn;

    /**
     * Besides recording the flag, this disables both action buttons and hides wrapLayout while
     * busy, then restores them when cleared.
     */
    public void setDangXuLy(boolean dangxuly) {
        dangXuLy = dangxuly;

        dieuchinhBtn.setEnabled(!dangXuLy);
        saveBtn.setEnabled(!dangXuLy);

        wrapLayout.setVisibility(dangXuLy ? View.GONE : View.VISIBLE);
    }

    public Dialog getDialog() {
        return this.dialog;
    }

    public ApKhuyenMaiDialog(NhapDonHangActivity activity, MainInfo info) {
        super();
        this.info = info;
        this.activity = activity;
        this.dialog = new Dialog(this.activity, R.xml.style);
        this.dialog.setContentView(R.layout.khuyenmai);

        wrapLayout = (LinearLayout) dialog.findViewById(R.id.wrapLayout);
        mainLayout = (LinearLayout) dialog.findViewById(R.id.mainLayout);
        loadingLayout = (LinearLayout) dialog.findViewById(R.id.loadingLayout);
        warningLayout = (RelativeLayout) dialog.findViewById(R.id.warningLayout);
        clickHuy = (TextView) dialog.findViewById(R.id.clickHuy);
        RecyclerViewKM = (RecyclerView)dialog.findViewById(R.id.RecyclerViewKM);

        rows = new ArrayList<>();

        // The sample views in the layout only provide layout params. They are captured once here
        // and passed to every KhuyenMaiRow that createANewRow builds.
        kmParam = (LinearLayout.LayoutParams) dialog.findViewById(R.id.sampleKhuyenMai).getLayoutParams();
        contentParam = (LinearLayout.LayoutParams) dialog.findViewById(R.id.sampleKMHeader).getLayoutParams();
        diengiaiParam = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.sampleDiengiai).getLayoutParams();
        btnUpParam = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.sampleBtnUp).getLayoutParams();
        sttParam = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.sampleStt).getLayoutParams();
        soSuatParam = (RelativeLayout.LayoutParams)dialog.findViewById(R.id.sampleSoSuat).getLayoutParams();

        cbKhongLayCTKMParam = (RelativeLayout.LayoutParams)dialog.findViewById(R.id.sampleBoCTKM).getLayoutParams();
        spListParam = dialog.findViewById(R.id.sampleSpList).getLayoutParams();
        spParam = dialog.findViewById(R.id.sampleSp).getLayoutParams();

        backBtn = (Button) dialog.findViewById(R.id.btnBack);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Back also clears the activity's own busy flag, so the order screen can be used
                // again after the dialog closes.
                activity.setDangXuLy(false);

            }
        });
        dieuchinhBtn = (Button) dialog.findViewById(R.id.btnDieuChinh);

        dieuchinhBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!dangXuLy) {
                    setDangXuLy(true);
                    DieuChinhKhuyenMai();
                }
            }
        });
        saveBtn = (Button) dialog.findViewById(R.id.btnSave);
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!dangXuLy) {
                    setDangXuLy(true);
                    LuuKhuyenMai();
                }
            }
        });

        clickHuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setDangXuLy(false);
            }
        });

        // The flag is set before loading so the buttons stay disabled until initCtkm clears it at
        // its end.
        this.setDangXuLy(true);
        this.initData();
        this.initCtkm();
    }

    private void initData() {
        // Reset on every call, because initData runs again after each adjustment with a new list.
        checkDung = false;

        if ( NhapDonHangActivity.ctkmList== null ) {
            NhapDonHangActivity.ctkmList = new ArrayList<Ctkhuyenmai>();
        }else{
            // STT and thutuSort are set to the current position, so numbering restarts from 0 in
            // list order after a swipe or a re-query. For example, three entries get 0, 1 and 2.
            for (int i = 0; i < NhapDonHangActivity.ctkmList.size(); i++) {
                NhapDonHangActivity.ctkmList.get(i).STT = i;
                NhapDonHangActivity.ctkmList.get(i).thutuSort = i;

                if (!checkDung && NhapDonHangActivity.ctkmList.get(i).dungsanpham.equals("1"))
                {
                    checkDung = true;
                }
            }
        }
    }

    private void addItemTouchCallback(RecyclerView recyclerViewDn) {
        // A drag is passed to the adapter. A swipe removes the entry from the static list itself,
        // so that entry is left out of the ids sent by the next adjustment.
        ItemTouchHelper.Callback Callback = new SimpleItemTouchHelperCallback(new ItemTouchListenner() {
            @Override
            public void onMove(int fromPosition, int toPosition) {
                customAdapter.onMove(fromPosition, toPosition);

                Log.d("ContentValues", "swipe1: "+ NhapDonHangActivity.ctkmList.size());
            }

            @Override
            public void swipe(int position,int direction) {
                NhapDonHangActivity.ctkmList.remove(position);
                customAdapter.notifyDataSetChanged();
                Log.d("ContentValues", "swipe: "+ NhapDonHangActivity.ctkmList.size());
            }
        });
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(Callback);
        itemTouchHelper.attachToRecyclerView(recyclerViewDn);
    }

    private void initCtkm() {
        // Old views and rows are discarded first, so rebuilding after an adjustment does not
        // duplicate rows.
        mainLayout.removeAllViews();
        rows.clear();

        for (int i = 0; i < NhapDonHangActivity.ctkmList.size(); i++) {

            createANewRow(NhapDonHangActivity.ctkmList.get(i));
        }

        if (checkDung) {
            RecyclerViewKM.setVisibility(View.VISIBLE);
            RecyclerViewKM.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(dialog.getContext());
            RecyclerViewKM.setLayoutManager(layoutManager);
            // The adapter is given the static list itself rather than a copy of its entries.
            customAdapter = new CustomAdapterRowKm(NhapDonHangActivity.ctkmList);
            RecyclerViewKM.setAdapter(customAdapter);
            addItemTouchCallback(RecyclerViewKM);
            Log.d("ContentValues", "initCtkm dialog: đungh đk ");
            warningLayout.setVisibility(View.VISIBLE);
        } else {
            warningLayout.setVisibility(View.GONE);
            RecyclerViewKM.setVisibility(View.GONE);
        }

        // Clearing the busy flag here ends both the constructor's load and an adjustment that
        // returned promotions.
        this.setDangXuLy(false);
    }

    /**
     * Swaps two elements in place. For example, (0, 2) on [A, B, C] gives [C, B, A].
     */
    public void Myswap(int index1, int index2, List<Ctkhuyenmai> list) {

        Ctkhuyenmai tmp = list.get(index2);

        list.set(index2, list.get(index1));
        list.set(index1, tmp);
    }

    public void DieuChinhKhuyenMai() {
        // getKhuyenMai runs off the UI thread, and the rebuild happens afterwards on the UI thread
        // in onPostExecute.
        new myAsyncTask(0).execute();
    }

    private class myAsyncTask extends AsyncTask<String, Void, Void> {
        int action = 0;

        public myAsyncTask(int action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is shown before the query starts and closed before the results
            // are applied.
            Model.showDialog(dialog.getContext(), "Đang xử lý", "Vui lòng chờ.....", false);
        }

        @Override
        protected Void doInBackground(String... arg0) {
            getKhuyenMai();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            Model.closeDialog();

            onPostExecute_DieuChinhKhuyenMai();

        }

    }

    private void getKhuyenMai() {
        String ctkmIds = "";
        // Each entry is written as scheme#position#tkmId#sosuatNhap, and entries are joined by
        // ';'. For example, two entries give "S1#0#T1#2;S2#1#T2#1", so the position part carries
        // the user's current order.
        for (int i = 0; i < NhapDonHangActivity.ctkmList.size(); i++) {

            String stt = i + "";
            if (stt.trim().length() <= 0)
                stt = "1000";

            if (ctkmIds.length() == 0)
                ctkmIds += NhapDonHangActivity.ctkmList.get(i).getScheme() + "#" + stt + "#" + NhapDonHangActivity.ctkmList.get(i).tkmId + "#" + NhapDonHangActivity.ctkmList.get(i).sosuatNhap;
            else
                ctkmIds += ";" + NhapDonHangActivity.ctkmList.get(i).getScheme() + "#" + stt + "#" + NhapDonHangActivity.ctkmList.get(i).tkmId + "#" + NhapDonHangActivity.ctkmList.get(i).sosuatNhap;
        }
        Log.d("ContentValues", "getKhuyenMai: " + ctkmIds);

        DonhangList dh = new DonhangList();

        dh.setid(activity.dhId);
        // Online or offline lookup; either way the result replaces the static list and is checked
        // in onPostExecute_DieuChinhKhuyenMai.
        if (info.runOnline) {
            NhapDonHangActivity.ctkmList = KhuyenMai.getAllKhuyenMai(info, NhapDonHangActivity.khId, activity.ngayNhap.getText().toString(), NhapDonHangActivity.dh_spList, "1", ctkmIds, activity.dhId,"");
        } else {
            NhapDonHangActivity.ctkmList = KhuyenMai.getAllKhuyenMai_Offline(dialog.getContext(), info, NhapDonHangActivity.khId, activity.ngayNhap.getText().toString(), NhapDonHangActivity.dh_spList, "1", ctkmIds);
        }
    }

    public void onPostExecute_DieuChinhKhuyenMai() {
        // With results, the list is renumbered and the rows rebuilt. With a null or empty result,
        // the user is told and offered to save the order with no promotion.
        if (NhapDonHangActivity.ctkmList != null && NhapDonHangActivity.ctkmList.size() > 0) {
            this.initData();
            this.initCtkm();
        } else {
            Model.ThongBao(dialog.getContext(), "Thông báo", "Không có chương trinh khuyến mại nào cho đơn hàng theo điều kiện bạn chọn.");
            this.setDangXuLy(false);
            // This also makes LuuKhuyenMai refuse to save if it is reached again on this dialog.
            checkDung = true; //neu khong ap vao CTKM thi coi nhu la co dung chung va cho di luon

            final YesNoDialog ys = new YesNoDialog(activity, "Thông báo", "Không có CTKM nào được chọn, bạn muốn lưu đơn hàng ?", "Có", "Không", true);
            ys.btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("KhuyenMaiActivity", "Lưu ko áp!");

                    NhapDonHangActivity.apKmF = true; //cho phep qua ben kia Luu

                    // The activity is marked busy before its save starts, so the order screen
                    // cannot start a second action.
                    activity.setDangXuLy(true);
                    ys.dialog.dismiss();
                    activity.clickLuu();
                }
            });
            ys.dialog.show();
            // Both dialogs are released at once; the yes/no dialog stays open on its own, and "Có"
            // saves from there.
            activity.setDangXuLy(false);
            dialog.dismiss();
        }
    }

    public void LuuKhuyenMai() {
        Log.d(" LuuKhuyenMai dialog ", "");

        // initData recomputes checkDung after each successful adjustment, so saving goes ahead
        // only if no entry in the new list still has dungsanpham "1".
        if (checkDung) {
            Model.ThongBao(dialog.getContext(), "Lỗi","Có chương trình khuyến mại dùng chung sản phẩm. Bạn phải nhấn 'Điều Chỉnh' trước !");
            this.setDangXuLy(false);
            return;
        }

        // Rows are checked in order. The first failing row shows a message, clears the busy flag
        // and stops, so later rows are not updated.
        for (int i = 0; i < rows.size(); i++) {
            if (!rows.get(i).checkTongLuong()) {
                // Rows of type batkytrong report their maximum total; other rows ask for an amount
                // within tongluong.
                if (rows.get(i).batkytrong)
                {
                    Model.ThongBao(dialog.getContext(), "Lỗi.", "Tổng lượng sản phẩm CTKM " + (i + 1) + " vượt quá số lượng cho phép (" + rows.get(i).maxTongLuong + ")");
                }
                else
                    Model.ThongBao(dialog.getContext(), "Lỗi..", "Vui lòng nhập số tiền ở dòng KM (" + (i + 1) + ") trong khoảng (" + rows.get(i).khuyenmai.tongluong + ")");
                this.setDangXuLy(false);
                return;
            } else{
                // A row is updated only after its total passes. After that, a batkytrong row must
                // also have at least one product selected.
                rows.get(i).updateKhuyenMai();

                if (rows.get(i).batkytrong && rows.get(i).khuyenmai.sanphamSelected.length() == 0)
                {
                    Model.ThongBao(dialog.getContext(), "Lỗi", "Bạn chưa nhập số lượng sản phẩm cho CTKM " + (i + 1));
                    this.setDangXuLy(false);
                    return;
                }
            }
        }
        NhapDonHangActivity.apKmF = true; //Da ap vao CTKM, cho phep qua ben kia Luu
        Log.d("KhuyenMaiActivity", "Áp thành công");
        // The activity's save is called while this dialog is still open, and the dialog is
        // dismissed right after.
        activity.clickLuu();
        dialog.dismiss();
    }

    public void createANewRow(Ctkhuyenmai ctkm) {

        Log.d("createANewRow1", "createANewRow: "+ctkm.toString());
        Log.d("createANewRow2", "createANewRow: "+ctkm.toStringTichLuy());
        // The row keeps a reference to this dialog, and rows.add keeps it in the same order as the
        // list.
        KhuyenMaiRow row = new KhuyenMaiRow(this, ctkm);
        row.createRow(kmParam, contentParam, diengiaiParam, btnUpParam, sttParam,  spListParam, spParam, soSuatParam, cbKhongLayCTKMParam);

        rows.add(row);

    }
}
