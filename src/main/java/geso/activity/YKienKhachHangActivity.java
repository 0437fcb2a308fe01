/*
 * Lets the representative write a note about one customer and sends it without blocking the
 * screen. The Save button refuses a blank note. Otherwise GuiGhiChuTask shows a progress dialog,
 * calls DaiDienKinhDoanh.GhichuViengThamKhachHang on a worker thread with the session and the khId
 * extra, and then shows whatever text the call returns.
 */
package geso.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;
import geso.model.DaiDienKinhDoanh;

/** A note on the chosen customer (extra khId), sent with the visit-note call. */
public class YKienKhachHangActivity extends RootActivity {
	String khId = "";
	EditText txtGhiChu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ykienkhachhang);
		khId = getIntent().getStringExtra("khId");
		((TextView) findViewById(R.id.txtTenKh)).setText(info.currentKh.getTenKh());
		txtGhiChu = (EditText) findViewById(R.id.txtGhiChu);

		findViewById(R.id.btnLuu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String ghichu = txtGhiChu.getText().toString();
				// Text made only of spaces counts as empty, so "   " is refused before any network
				// call is made.
				if (ghichu.trim().length() == 0) {
					ThongBao("Thông Báo", "Vui lòng nhập thông tin!");
					return;
				}
				new GuiGhiChuTask().execute(ghichu);
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class GuiGhiChuTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			showDialog("Xử lý...", "Đang gửi ghi chú, vui lòng chờ...");
		}

		@Override
		protected String doInBackground(String... ghichu) {
			// Only ddkdId and khId are passed to the constructor; the three remaining arguments
			// are passed as empty strings, and the note goes in as the call's second argument.
			return new DaiDienKinhDoanh(info.ddkdId, khId, "", "", "").GhichuViengThamKhachHang(info, ghichu[0]);
		}

		@Override
		protected void onPostExecute(String kq) {
			closeDialog();
			// The reply is shown as it comes, so a success text and an error text both reach the
			// user the same way.
			ThongBao("Thông Báo", kq);
		}
	}
}
