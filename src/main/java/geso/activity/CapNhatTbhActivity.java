/*
 * Lets the user assign the chosen customer to sales routes. The routes come from
 * MainActivity.tbhList and fill a multiple-choice list in the same order, so list positions index
 * tbhList directly. On open, a background task fetches the routes the customer already has and
 * ticks them. Saving joins the ticked route ids and sends them, with the chosen frequency, in a
 * second background task.
 */
package geso.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import geso.best.pdaichnhannew.R;
import geso.model.KhachHang;
import geso.model.Tuyenbanhang;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sales routes of the chosen customer (extra khId): the representative's routes are ticked
 * where the customer already is on them, with the visit frequency (tần số), and saved together.
 */
public class CapNhatTbhActivity extends RootActivity {
	String khId = "";
	/**
	 * The spinner shows these labels in this order. Both the save and the preset map spinner
	 * positions back through this array.
	 */
	String[] tansoList = new String[] { "F2-1", "F2-2", "F4", "F8" };
	/**
	 * A shared reference to MainActivity's list, taken when the activity is constructed. Its
	 * contents then decide the rows and their order.
	 */
	List<Tuyenbanhang> tbhList = MainActivity.tbhList;
	ListView lvTbh;
	Spinner spinnerTanso;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capnhattbh);
		khId = getIntent().getStringExtra("khId");

		spinnerTanso = (Spinner) findViewById(R.id.spinnerTanso);
		ArrayAdapter<String> tansoAA = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tansoList);
		tansoAA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTanso.setAdapter(tansoAA);

		List<String> tbhArr = new ArrayList<String>();
		for (Tuyenbanhang tbh : tbhList)
			tbhArr.add(tbh.getTen());
		lvTbh = (ListView) findViewById(R.id.lvTbh);
		lvTbh.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, tbhArr));

		findViewById(R.id.btnLuu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String tbhIds = "";
				for (int i = 0; i < tbhList.size(); i++)
					if (lvTbh.isItemChecked(i))
						tbhIds += (tbhIds.length() > 0 ? "," : "") + tbhList.get(i).getId();
				// One frequency covers every ticked route.
				new LuuTask().execute(tansoList[spinnerTanso.getSelectedItemPosition()], tbhIds);
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		new TaiTuyenDaChonTask().execute();
	}

	/** Ticks the routes the customer is already on and shows their frequency. */
	private class TaiTuyenDaChonTask extends AsyncTask<Void, Void, List<Tuyenbanhang>> {
		@Override
		protected void onPreExecute() {
			showDialog("Xử lý...", "Đang tải tuyến của khách hàng...");
		}

		@Override
		protected List<Tuyenbanhang> doInBackground(Void... params) {
			return KhachHang.getTBHdachon(info, khId);
		}

		@Override
		protected void onPostExecute(List<Tuyenbanhang> dachon) {
			closeDialog();
			for (Tuyenbanhang chon : dachon) {
				for (int i = 0; i < tbhList.size(); i++)
					if (tbhList.get(i).getId().equals(chon.getId()))
						lvTbh.setItemChecked(i, true);
				// The spinner follows each assigned route in turn, so the last route whose
				// frequency appears in tansoList decides the selection. A frequency not in the
				// list leaves the selection as it is.
				int pos = Arrays.asList(tansoList).indexOf(chon.getTanso());
				if (pos >= 0)
					spinnerTanso.setSelection(pos);
			}
		}
	}

	private class LuuTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			showDialog("Xử lý...", "Đang cập nhật tuyến, vui lòng chờ...");
		}

		@Override
		protected String doInBackground(String... tansoTbhIds) {
			// The arguments arrive as the frequency first and then the id list, matching the
			// execute call.
			return new KhachHang().CapNhatTuyen(info, khId, tansoTbhIds[0], tansoTbhIds[1]);
		}

		@Override
		protected void onPostExecute(String kq) {
			closeDialog();
			// The server's reply text is shown as it is.
			ThongBao("Thông Báo", kq);
		}
	}
}
