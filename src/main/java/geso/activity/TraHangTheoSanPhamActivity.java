/*
 * Edits or shows the lines of a return order for one customer. onCreate reads the extras and
 * finishes at once when the session is missing. It then either shows dh_spList read-only or loads
 * the product list on a worker thread, after which uiLoadCallback builds the table. Khoitao keeps
 * editSoluong in the same order as spList, and Luu relies on that to pair each typed quantity with
 * its product. The save then runs on another thread, and uiSaveCallback shows its reply from kq.
 */
package geso.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.GetSanPham;
import geso.model.KhachHang;
import geso.model.Model;
import geso.model.SanPhamTra;
import geso.model.Save;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Return order by product for one customer. action "0" enters a new return over the product list
 * of getSanphamList, "2" edits the return SoDonHang with its lines in dh_spList, and "1" only
 * shows the lines in dh_spList.
 */
public class TraHangTheoSanPhamActivity extends Activity
{
	/**
	 * Static, and read but never written here: action 1 shows it, and action 2 takes saved
	 * quantities from it.
	 */
	public static List<SanPhamTra> dh_spList = new ArrayList<SanPhamTra>();
	public static boolean runOnline;

	MainInfo info;
	String khId = "", action = "0", soDonHang = "", ngayNhap = "";
	List<SanPhamTra> spList = new ArrayList<SanPhamTra>();
	List<EditText> editSoluong = new ArrayList<EditText>();
	TableLayout tbContent;
	Button btnLuu;
	ProgressDialog progDialog;
	/**
	 * The result from the save. Index 0 is "1" on success, and index 1 holds the text that is
	 * shown.
	 */
	String[] kq;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trahangtheosanpham);

		try
		{
			Bundle bundle = getIntent().getExtras();
			info = (MainInfo) bundle.getSerializable("info");
			khId = bundle.getString("khId");
			action = bundle.getString("action");
			soDonHang = bundle.getString("SoDonHang");
			ngayNhap = bundle.getString("ngaynhap");
		}
		catch (Exception e)
		{
			Log.d("TraHangTheoSanPham", "Exception Message = " + e.getMessage());
		}
		// Nothing can be loaded or saved without the session, so the screen closes before touching
		// any view.
		if (info == null)
		{
			MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
			finish();
			return;
		}
		// A new return has no date yet; it takes today's, in the dd-mm-yyyy form of the list.
		if (ngayNhap == null || ngayNhap.length() == 0)
			ngayNhap = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

		// Falls back to the id itself when the customer is not in MainActivity.khList. If there
		// are duplicates, the last match wins.
		String tenKh = khId;
		for (KhachHang kh : MainActivity.khList)
			if (kh.getMaKh().equals(khId))
				tenKh = kh.getTenKh();
		((TextView) findViewById(R.id.khInfo)).setText(tenKh);
		((TextView) findViewById(R.id.NgayNhap)).setText(ngayNhap);
		((TextView) findViewById(R.id.SoDonHang)).setText(soDonHang);
		tbContent = (TableLayout) findViewById(R.id.tbSpContent);
		btnLuu = (Button) findViewById(R.id.btnLuu);
		btnLuu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Luu();
			}
		});
		((Button) findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		if (action.equals("1"))
		{
			btnLuu.setVisibility(View.GONE);
			// Shares the static list instead of copying it, so the table shows exactly those
			// lines.
			spList = dh_spList;
			Khoitao();
		}
		else
			LoadSanPhamList();
	}

	private void LoadSanPhamList()
	{
		progDialog = ProgressDialog.show(this, "Xử lý...", "Đang tải danh sách sản phẩm, vui lòng đợi...", true, false);
		new Thread() {
			public void run() {
				GetSanPham sp = new GetSanPham();
				// getAll fills parallel arrays; index i of masp, tensp and dongia describes the
				// same product.
				sp.getAll(info, soDonHang);
				for (int i = 0; i < sp.getMasp().length; i++)
				{
					String soluong = "";
					// An edited return keeps the quantities of its saved lines.
					if (action.equals("2"))
						for (SanPhamTra dong : dh_spList)
							if (dong.getId().equals(sp.getMasp()[i]))
								soluong = dong.getSoluong();
					// The product code serves as both id and code of the line. The quantity stays
					// empty unless a saved line matched.
					spList.add(new SanPhamTra(sp.getMasp()[i], sp.getMasp()[i], sp.getTensp()[i], sp.getDongia()[i], soluong));
				}
				uiLoadCallback.sendEmptyMessage(0);
			}
		}.start();
	}

	private Handler uiLoadCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progDialog != null) progDialog.dismiss();
			// An empty result still builds the table, which is then empty, after the error
			// message.
			if (spList.size() <= 0)
				Model.ThongBao(TraHangTheoSanPhamActivity.this, "Lỗi", "Không thể tải danh sách sản phẩm");
			Khoitao();
		}
	};

	/** One row per product: name, price and the quantity returned. */
	private void Khoitao()
	{
		// Clearing both the table and editSoluong keeps their indexes aligned with spList on every
		// rebuild.
		tbContent.removeAllViews();
		editSoluong.clear();
		for (SanPhamTra sp : spList)
		{
			TableRow row = new TableRow(this);
			TextView ten = new TextView(this);
			ten.setText(sp.getTen());
			ten.setTextSize(16);
			TextView dongia = new TextView(this);
			// Prices are stored as strings and parsed before formatting.
			dongia.setText(Model.dfInt.format(Model.parseDouble(sp.getDongia())));
			dongia.setTextSize(16);
			EditText soluong = new EditText(this);
			soluong.setInputType(InputType.TYPE_CLASS_NUMBER);
			soluong.setEms(4);
			soluong.setText(sp.getSoluong());
			// Fields are read-only in view mode (action 1).
			soluong.setEnabled(!action.equals("1"));
			row.addView(ten);
			row.addView(dongia);
			row.addView(soluong);
			tbContent.addView(row);
			editSoluong.add(soluong);
		}
	}

	private void Luu()
	{
		final List<SanPhamTra> list = new ArrayList<SanPhamTra>();
		for (int i = 0; i < spList.size(); i++)
		{
			String s = editSoluong.get(i).getText().toString().trim();
			// Blank quantities are skipped; any other text, including 0, is sent.
			if (s.length() > 0)
			{
				SanPhamTra sp = spList.get(i);
				// A fresh line is built, so spList keeps its loaded quantities while the save
				// runs.
				list.add(new SanPhamTra(sp.getId(), sp.getMa(), sp.getTen(), sp.getDongia(), s));
			}
		}
		if (list.size() == 0)
		{
			Model.ThongBao(this, "Lỗi", "Không có sản phẩm nào được nhập số lượng");
			return;
		}
		progDialog = ProgressDialog.show(this, "Xử lý...", "Đang lưu đơn trả hàng, vui lòng đợi...", true, false);
		new Thread() {
			public void run() {
				Save save = new Save();
				save.setKhId(khId);
				save.setDdkdId(info.ddkdId);
				save.setnppId(info.nppId);
				// Action 2 updates the existing order number; any other action creates a new
				// return.
				if (action.equals("2"))
					kq = save.CapNhatDonTraHang(info, list, ngayNhap, soDonHang);
				else
					kq = save.LuuDonTraHang(info, list, ngayNhap);
				uiSaveCallback.sendEmptyMessage(0);
			}
		}.start();
	}

	private Handler uiSaveCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progDialog != null) progDialog.dismiss();
			// Anything other than "1" counts as a failure, and kq[1] is shown. The screen stays
			// open so the user can try again.
			if (!kq[0].equals("1"))
			{
				Model.ThongBao(TraHangTheoSanPhamActivity.this, "Lỗi...", kq[1]);
				return;
			}
			// Set only after a successful save.
			DonTraHangListActivity.needToReloadDonHangList = true;
			// The dialog cannot be dismissed with back or an outside touch; pressing OK closes the
			// screen.
			new AlertDialog.Builder(TraHangTheoSanPhamActivity.this).setTitle("Thông báo").setMessage(kq[1])
					.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
		}
	};
}
