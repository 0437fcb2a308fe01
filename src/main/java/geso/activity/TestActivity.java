/*
 * Shows three image buttons: audit, customers and reports. Each button opens a titled
 * single-choice dialog of fixed labels. The dialogs are built fresh on every tap. Their item
 * listeners have empty bodies, so a choice changes nothing outside the dialog.
 */
package geso.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import geso.best.pdaichnhannew.R;

public class TestActivity extends Activity {
	ImageView imgKhachHang, imgAudit, imgBaoCao;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		
		imgAudit = (ImageView) findViewById(R.id.imgAudit);
		imgAudit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The labels are held in a local array, so the dialog shows exactly these two
				// entries in this order.
				final CharSequence items[] = new CharSequence[] {
						"Audit khách hàng", "Audit độ phủ"
				};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(TestActivity.this);
				
				
				builder.setTitle("Audit");
				
				// Passing -1 means no item starts selected. Tapping an item does not dismiss a
				// single-choice dialog, so it stays until the back key or an outside touch.
				builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				
				AlertDialog dialog = builder.create();
				
				dialog.show();
			}
		});
		
		imgKhachHang = (ImageView) findViewById(R.id.imgKhachHang);
		imgKhachHang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three customer-management labels are shown in this order; as above, no item is
				// preselected.
				final CharSequence items[] = new CharSequence[] {
						"Tạo mới khách hàng", "Cập nhật tuyến", "Xác định tọa độ"
				};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(TestActivity.this);
				
				builder.setTitle("Quản lý khách hàng");
				
				builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				
				AlertDialog dialog = builder.create();
				
				dialog.show();
			}
		});
		
		imgBaoCao  = (ImageView) findViewById(R.id.imgBaoCao);
		imgBaoCao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three report labels are shown in this order; as above, no item is preselected.
				final CharSequence items[] = new CharSequence[] {
						"Lịch sử mua hàng", "Thực đạt & chỉ tiêu", "Doanh số theo tuyến"
				};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(TestActivity.this);
				
				builder.setTitle("Báo cáo");
				
				builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				
				AlertDialog dialog = builder.create();
				
				dialog.show();
			}
		});
	}	
}
