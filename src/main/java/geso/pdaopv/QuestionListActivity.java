package geso.pdaopv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import geso.activity.MainActivity;
import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.KhaoSat;
import geso.model.KhaoSatCauHoi;
import geso.model.KhaoSatKhachHang;
import geso.model.Model;
import geso.pdaopv.dummy.DummyContent;

import java.util.List;

/**
 * An activity representing a list of Questions. In single-pane mode,
 * touching an item leads to a {@link QuestionDetailActivity} representing
 * item details. In two-pane mode, the activity presents the list of items and
 * item details side-by-side.
 * <p>
 * The list of items is a {@link QuestionListFragment} and the item details
 * (if present) is a {@link QuestionDetailFragment}.
 * <p>
 * This activity also implements the required
 * {@link QuestionListFragment.Callbacks} interface
 * to listen for item selections.
 */
public class QuestionListActivity extends Activity implements QuestionListFragment.Callbacks {

    private static final String TAG = "QuestionListActivity";
    /**
     * Whether or not the activity is in two-pane mode.
     */
    private boolean mTwoPane;
    private MainInfo info;
	/**
	 * Back stays disabled until the survey is saved, and hardware back is blocked, so leaving
	 * requires a successful save.
	 */
	Button btnSave,btnBack;
    List<KhaoSatCauHoi> cauhoiList;
    KhaoSat _ks;
    ProgressDialog progDialog = null;
	protected String luuResult;
	protected String luuchanlogin;
    String data = "";
    /**
     * chan and lamlai are sent as they stand, and nothing in this class assigns them beyond the
     * initial zero. solan is set from QuestionListFragment.solan + 1 after the first save
     * succeeds.
     */
    int chan = 0,lamlai = 0, solan = 0;

    QuestionDetailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_list);

        btnSave = (Button) findViewById(R.id.btnSaveCauhoi);
        btnBack = (Button) findViewById(R.id.btnExitCauhoi);

        // All setup, including the buttons and info, happens only in two-pane mode. In single-pane
        // layouts the buttons get no listeners.
        if (findViewById(R.id.question_detail_container) != null) {
            // If the detail container view is present, the activity is in
            // two-pane mode.
            mTwoPane = true;

            try {
                info = (MainInfo) getIntent().getExtras().getSerializable("info");
            } catch (Exception ex) {
                Log.d("CapNhatKhachHangActivityActivity.onCreate", "Exception Message = " + ex.getMessage());
            }

            // finish() does not stop onCreate, so setup below still runs with info null.
            if (info == null) {
                MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
                finish();
            }

            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
	        ((QuestionListFragment) getFragmentManager()
	                .findFragmentById(R.id.question_list))
	                .setActivateOnItemClick(true);

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            btnBack.setEnabled(false);

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(fragment != null) {
                        // Flushes the currently shown question into its item; otherwise its latest
                        // edits would be missed by the check below.
                        fragment.onDestroy();
                    }
                    //Kiem tra
                    boolean flag = true;
                    List<DummyContent.DummyItem> ITEMS = DummyContent.ITEMS;

                    for(int i = 0; i < ITEMS.size(); i++){
                        // One unanswered question blocks the whole save.
                        if(!ITEMS.get(i).cauhoi.getThuchien().daTraLoi) flag = false;
                    }

                    if(!flag){
                        ThongBao("Thông báo", "Vui lòng trả lời hết các câu hỏi");
                    }else{
                        //Quet qua Items va lay data xuong, sau do gui ve Server
                        data = "";

                        // Answers are joined with ";" in list order with no trailing separator.
                        // Three items give "a;b;c".
                        for(int i = 0; i < ITEMS.size(); i++){
                            data += ITEMS.get(i).cauhoi.getThuchien().toData();
                            if(i < ITEMS.size() - 1) data += ";";
                        }

                        if (progDialog != null) {
                            progDialog.dismiss();
                        }
                        progDialog = ProgressDialog
                                .show(QuestionListActivity.this, "Xử lý...",
                                        "Đang lưu thông tin, vui lòng đợi...",
                                        true, true);
                        // Network calls run off the UI thread. The result is handed back through a
                        // Handler so the dialog and alerts are touched on the main thread.
                        Thread thr = new Thread() {

                            @Override
                            public void run() {
                                luuResult = KhaoSatKhachHang.SaveCauhoiDaungay(info, data);
                                uiLuuServerCallback.obtainMessage().sendToTarget();
                            }
                        };
                        thr.start();

                    }
                }
            });

		}
    }

    /**
     * Two-pane mode keeps a reference to the shown fragment so Save can flush it. Single-pane mode
     * opens a separate activity instead.
     */
    @Override
    public void onItemSelected(String id) {
        if (mTwoPane) {
            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a
            // fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putString(QuestionDetailFragment.ARG_ITEM_ID, id);
            fragment = new QuestionDetailFragment();
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction()
                    .replace(R.id.question_detail_container, fragment)
                    .commit();

        } else {
            // In single-pane mode, simply start the detail activity
            // for the selected item ID.
            Intent detailIntent = new Intent(this, QuestionDetailActivity.class);
            detailIntent.putExtra(QuestionDetailFragment.ARG_ITEM_ID, id);
            startActivity(detailIntent);
        }
    }

    /**
     * Step one result: "-1" means an error, "1" means success and starts step two, and anything
     * else means the save failed. It only proceeds when the answers were saved.
     */
    private Handler uiLuuServerCallback = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progDialog != null)
                progDialog.dismiss();

            // luuResult must be non-null here, or equals throws.
            if (luuResult.equals("-1")) {
                ThongBao("Thông Báo", "Xảy ra lỗi trong quá trình lưu thông tin, vui lòng thử lại sau!");
            } else if (luuResult.equals("1")) {
                //Lưu chán login
                solan = QuestionListFragment.solan + 1;
                progDialog = ProgressDialog.show(QuestionListActivity.this, "Xử lý...", "Xử lý thông tin, vui lòng đợi...", true, true);

                Thread thr = new Thread() {
                @Override
                public void run() {
                    luuchanlogin = KhaoSatKhachHang.SaveChanLogin(info, chan, String.valueOf(QuestionListFragment.khaosat_fk), lamlai, solan);
                    Log.d(TAG, "run: chan "+ chan + " " + QuestionListFragment.khaosat_fk + " " + lamlai + " " + solan);

                    uiChanLoginCallback.obtainMessage().sendToTarget();
                    }
                };

                thr.start();
            }else{
                ThongBao("Thông Báo", "Lưu thông tin thất bại!");
            }
        }
    };

    /**
     * Step two result. A "-1" is reported as an error, "1" means success, and any other
     * luuchanlogin value means the save failed.
     */
    private Handler uiChanLoginCallback = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progDialog != null)
                progDialog.dismiss();
            if (luuchanlogin.equals("-1")) {
                ThongBao("Thông Báo", "Xảy ra lỗi trong quá trình lưu thông tin, vui lòng thử lại sau!");
            } else if (luuchanlogin.equals("1")) {
                Model.ToastTB(QuestionListActivity.this, "Bạn có thể nhấn nút back về màn hình chính!");
                // Marks the survey done globally before closing this screen.
                MainInfo.DATRALOICAUHOI = true;
                btnBack.setEnabled(true);
                finish();
            } else {
                ThongBao("Thông Báo", "Lưu thông tin thất bại!");
            }
        }
    };

    public void ThongBao(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = null;
        alertDialogBuilder = new AlertDialog.Builder(QuestionListActivity.this);
        alertDialogBuilder.setIcon(0);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setPositiveButton("OK", null);
        alertDialogBuilder.setMessage(message).create().show();
    }

    /**
     * Blocks hardware back so the screen can only be left through the Back button after a
     * successful save.
     */
    @Override
    public void onBackPressed() {
        Model.ToastTB(QuestionListActivity.this, "Bạn không thể thực hiện tác vụ này");
    }
}
