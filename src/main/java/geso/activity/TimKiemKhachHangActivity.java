/*
 * Searches customers by code and name and lists the results; tapping a row opens
 * ThongTinKhachHangDialog for that customer. Each search runs through XulyKhachHang. A progress
 * dialog opens and LoadThongTinKH queries into KHList off the UI thread. The dialog then closes
 * and Ketqua_LoadKhacHang turns KHList into one text row per customer, followed by a count notice.
 * Rows and KHList share indexes, which the click listener relies on.
 */
package geso.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.DataRs;
import geso.model.KhachHang;
import geso.model.Model;
import geso.view.ThongTinKhachHangDialog;

import java.util.ArrayList;
import java.util.List;

public class TimKiemKhachHangActivity extends Activity {

	ListView listviewdskh;
	MainInfo info;
	boolean runOnline;
	LinearLayout mainLayout;
	List<KhachHang> khList = new ArrayList<KhachHang>();
	List<DataRs> nhanvienBH = new ArrayList<DataRs>();
	EditText editTenKH, editMaKH;
	Button btnSearch;
	Button btnBack;
	KhachHang kh ;
	String[] khachhang;
	List<KhachHang> KHList = new ArrayList<KhachHang>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.timkiemkhachhang);
		listviewdskh = (ListView) findViewById(R.id.listviewKH);
		try {
			Bundle bundle = this.getIntent().getExtras();
			info = (MainInfo) bundle.getSerializable("info");
			runOnline = info.runOnline;
		} catch (Exception ex) {
			Log.d("DonHangListActivity.onCreate",
					"Exception Message = " + ex.getMessage());
		}
		if (info == null) {
			MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
			finish();
			return;
		}
		
		editTenKH = (EditText) findViewById(R.id.editTenKH);
		editMaKH = (EditText) findViewById(R.id.editMaKH);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {  
				 
				new XulyKhachHang(1).execute();
				
			}

		});
		listviewdskh
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// Row position is the KHList index, as Ketqua_LoadKhacHang adds one row per entry
				// in order.
				kh = KHList.get(position);
				ThongTinKhachHangDialog thongtinkhachhang = new ThongTinKhachHangDialog(
						TimKiemKhachHangActivity.this, info, kh);
				thongtinkhachhang.dialog.show();
				
			}
		});
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// A first search runs right away, using the fields as they are at creation.
		new XulyKhachHang(1).execute();

	}
	/**
	 * Runs on the AsyncTask's worker thread; the trimmed inputs go to KhachHang_TimKiem, and its
	 * result replaces KHList.
	 */
	private void LoadThongTinKH() {
		String tenKH=editTenKH.getText().toString().trim();
		String  maKH=editMaKH.getText().toString().trim();
		KHList.clear();
		khachhang = null;
		KHList = KhachHang.KhachHang_TimKiem(info, maKH, tenKH);

	}

	public void TaiThongTinKhachHang() {
		new XulyKhachHang(1).execute();
	}

	public void Ketqua_LoadKhacHang() {
		 
		// Each row has six lines: parent NPP, creator, name, maErp, address and phone. A fresh
		// adapter is set on every search, so earlier rows are dropped.
		khachhang = new String[KHList.size()];
		
			for (int i = 0; i < KHList.size(); i++) {
				khachhang[i] = "NPP chính:"+KHList.get(i).tructhuocTen +
						"\nNgười tạo:" + KHList.get(i).nguoitao +
						"\nTên:" + KHList.get(i).getTenKh() + 
						"\nMã:" +KHList.get(i).maErp + 
						"\nĐịa chỉ: " + KHList.get(i).getDiachi()+"\nĐiện thoại:"+KHList.get(i).getSodienthoai();
			}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1,  khachhang);
		listviewdskh.setAdapter(adapter);
		Model.ThongBao(TimKiemKhachHangActivity.this, "Thông báo", "Tìm kiếm hoàn tất!\nSố KH:"+KHList.size());
	}
	/**
	 * action selects the work; only 1 is handled, and any other value just shows and closes the
	 * dialog.
	 */
	public class XulyKhachHang extends AsyncTask<String, Integer, Void> {
		int action;
		public XulyKhachHang(int action) {
			this.action = action;
			
		}

		@Override
		protected void onPreExecute() {
			Model.showDialog(TimKiemKhachHangActivity.this,"Xử lý...", "Vui lòng đợi", false);
		}

		@Override
		protected Void doInBackground(String... params) {
			
			if (action == 1) {
				LoadThongTinKH();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread; closes the dialog from onPreExecute before the results are
			// shown.
			Model.closeDialog();
		if (action == 1) {
				Ketqua_LoadKhacHang();
			}
		}
	};
}
