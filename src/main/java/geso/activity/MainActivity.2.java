package geso.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import geso.Adapter.CustomListAdapterDialog;
import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.Catalog;
import geso.model.KhachHang;
import geso.model.Model;
import geso.model.Tuyenbanhang;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

	EditText btn_ok;
	public CustomListAdapterDialog adapterDialog;
	ArrayList<Catalog> searchResults;
	ArrayList<Catalog> Catalogs;

	public static MainInfo info;

	public static String message = "";
	public static List<Tuyenbanhang> tbhList = new ArrayList<Tuyenbanhang>();
	public static List<KhachHang> khList = new ArrayList<KhachHang>();
	public static String khId = "";
	public static String ktToadoKhMessage = "";
	public static int tbhPos = -1;

	Location location = null;
	int ktToaDoKh = -1;
	public static boolean dangXuLy = false;
	String result = "";
	public int loaict =0;
	String resultcheck_ch = "";

	String npp_result = "";

	public boolean flagIs_searchcat=false;


	private Handler uiCallbackUpdate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Model.closeDialog();
			// Handlers built with the no-argument constructor bind to the creating thread's
			// looper, so this one runs on the UI thread; worker threads only fill result and post
			// a message here.
			if (result.contains("Viếng thăm thành công!")) {
				Model.ThongBao(MainActivity.this, "Thông Báo", result);
				LayoutInflater li = getLayoutInflater();
				View promptsView = li.inflate(R.layout.dialog_text, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						MainActivity.this);
				alertDialogBuilder.setView(promptsView);

				final EditText userInput = (EditText) promptsView
						.findViewById(R.id.editTextDialogUserInput);

				// ask for a visit note and send it in the background
				alertDialogBuilder
						.setCancelable(false)
						.setPositiveButton("Nhập",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {
										final String ghichu = userInput.getText().toString();
										if(ghichu.trim().length() == 0){
											Model.ThongBao(MainActivity.this, "Thông Báo", "Vui lòng nhập thông tin!");
											return;
										}
										Model.showDialog(MainActivity.this,"Xử lý...",
												"Đang cập nhật vị trí, vui lòng chờ...", true);
										new Thread() {
											public void run() {
												// The worker calls Looper.prepare so code that needs
												// a looper on this thread can run; Looper.loop then
												// blocks, so the thread does not end after the
												// message is sent.
												Looper.prepare();
												// result is shared with the UI handlers and is
												// written here without synchronization; the message
												// sent next is what tells the UI thread to read it.
												result = info.ddkd.GhichuViengThamKhachHang(info, ghichu);
												uiCallbackUpdateGhichuViengtham.sendEmptyMessage(0);
												Looper.loop();
											}
										}.start();
									}
								})
						.setNegativeButton("Bỏ qua",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {
										dialog.cancel();
									}
								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
				// The customer is marked as visited locally, before any reload of the route's
				// customer list.
				info.currentKh.davt = "1";
				khId  = info.khId;
				// indexOf relies on KhachHang equality; -1 means the customer is not in the list,
				// and index 0 also skips the reload.
				int j = khList.indexOf(info.currentKh);
				if(j > 0){
					// tbhPos must point at a valid route here; at its initial -1 this get throws.
					TaiThongTinKhachHang_TheoTuyen(tbhList.get(tbhPos).getId());
				}
			}else if(result.contains("ok")){
				Intent toadoKHIntent = new Intent(MainActivity.this, ToadoKHMapActivity.class);
				toadoKHIntent.putExtra("info", info);
				toadoKHIntent.putExtra("khId",info.khId);
				toadoKHIntent.putExtra("ddkdId", info.ddkdId);
				toadoKHIntent.putExtra("nppId", info.nppId);
				// location is read without a null check, so this branch assumes a position was
				// stored before the request that produced "ok".
				toadoKHIntent.putExtra("lat", location.getLatitude());
				toadoKHIntent.putExtra("lon", location.getLongitude());
				startActivity(toadoKHIntent);
			}else if(result.contains("Khoảng cách so với khách hàng chưa hợp lệ!"))
			{
				Model.closeDialog();
				LayoutInflater li = getLayoutInflater();
				View promptsView = li.inflate(R.layout.dialog_text, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						MainActivity.this);
				alertDialogBuilder.setView(promptsView);

				final EditText userInput = (EditText) promptsView
						.findViewById(R.id.editTextDialogUserInput);

				TextView tvNoiDung = (TextView)promptsView.findViewById(R.id.textView1);
				TextView tvNoiDung_bao=(TextView)promptsView.findViewById(R.id.textnoidungbao);
				tvNoiDung.setText("Viếng thăm không thành công");
				tvNoiDung_bao.setText(result);

				// ask for a note on the failed visit and send it in the background
				alertDialogBuilder
						.setCancelable(false)
						.setPositiveButton("Nhập",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {
										final String ghichu = userInput.getText().toString();
										if(ghichu.trim().length() == 0){
											Model.ThongBao(MainActivity.this, "Thông Báo", "Vui lòng nhập thông tin!");
											return;
										}
										Model.showDialog(MainActivity.this,"Xử lý...",
												"Đang xử lí, vui lòng chờ...", true);
										new Thread() {
											public void run() {
												Looper.prepare();
												result = info.ddkd.GhichuViengThamKhachHangThatBai(info, ghichu);
												uiCallbackUpdateGhichuViengtham.sendEmptyMessage(1);
												Looper.loop();
											}
										}.start();
									}
								})
						.setNegativeButton("Bỏ qua",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {
										dialog.cancel();
									}
								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
			}else{
				Model.ThongBao(MainActivity.this, "Thông Báo", result);
			}
			// Every outcome clears the busy flag and the shared result, so the next action is not
			// blocked and cannot see stale text.
			dangXuLy = false;
			result = "";
		}
	};

	private Handler uiCallbackCheckPos=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Model.closeDialog();
			// Only a reply containing "true!" opens a camera screen; loaictl 0 means customer
			// photo, 1 means display photo, and any other value does nothing.
			if(resultcheck_ch.contains("true!")){
				if(loaict==0){
					CallChupAnhKH();
				}else if(loaict==1){
					CallChupTrungBay();
				}
			}
			else{
				Model.ThongBao(MainActivity.this, "Thông Báo", resultcheck_ch);
			}
			dangXuLy = false;
			resultcheck_ch = "";
		}
	};

	private Handler uiCallbackUpdateGhichuViengtham = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what tells which note request finished: 0 for a successful visit, 1 for a failed
			// one.
			switch (msg.what) {
				case 0:
					Model.ThongBao(MainActivity.this, "Thông Báo", result);
					Model.closeDialog();
					dangXuLy = false;
					result = "";
					break;
				case 1:
					Model.ThongBao(MainActivity.this, "Thông Báo", result);
					Model.closeDialog();
					dangXuLy = false;
					result = "";
				// Case 1 has no break and falls into default, which only breaks, so both cases
				// behave the same.
				default:
					break;
			}
		}
	};

	private Handler uiCallbackNdh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Model.closeDialog();
			// ktToaDoKh of 1 or more lets order entry go ahead directly; lower values first ask
			// whether to sell without a visit.
			if (ktToaDoKh >= 1) {
				// An empty ngaydonhang means no order date or number could be set up, so order
				// entry is refused.
				if (info.ngaydonhang.length() >0) {
					// Chi nhánh / đối tác
					if (info.nppList.size() > 0) {
						final CharSequence[] items = new CharSequence[info.nppList.size()];
						for(int i=0;i<info.nppList.size();i++){
							items[i] = info.nppList.get(i).getTen();
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						builder.setTitle("Chọn Đối tác/ Chi nhánh:")
								.setNegativeButton("Về màn hình chính",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												dangXuLy = false;
											}
										});
						// Passing -1 leaves no item preselected; choosing an item sets the
						// distributor and opens order entry at once.
						builder.setSingleChoiceItems(items, -1,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int item) {

										info.nppId = info.nppList.get(item).getId();
										info.npp = info.nppList.get(item);

										Intent intent = new Intent(MainActivity.this,NhapDonHangActivity.class);
										intent.putExtra("info", info);
										intent.putExtra("NgayDonHang",info.ngaydonhang);
										intent.putExtra("SoDonHang", "");
										intent.putExtra("ddkdId", info.ddkdId);
										intent.putExtra("khId",info.khId);
										intent.putExtra("loaiThanhToan", info.currentKh.loaiThanhToan);
										intent.putExtra("XuatKhau", info.currentKh.xuatkhau);
										intent.putExtra("tinhchietkhau", info.currentKh.tinhchietkhau);
										intent.putExtra("loaiNPP", info.currentKh.loaiNPP);
										intent.putExtra("tract", false);
										// NhapDonHangActivity keeps its state in static fields, so
										// they are reset here before each new order to stop items
										// from an earlier order carrying over.
										NhapDonHangActivity.runOnline = info.runOnline;
										NhapDonHangActivity.checkTk = false;
										NhapDonHangActivity.apKmF = false;
										NhapDonHangActivity.dh_spList = new ArrayList<>();
										NhapDonHangActivity.ctkmList = new ArrayList<>();
										NhapDonHangActivity.cttlList = new ArrayList<>();
										NhapDonHangActivity.isNew = 0;
										NhapDonHangActivity.isApLaiTL = true;

										startActivity(intent);
										dangXuLy = false;
									}
								});
						builder.show();

					} else {
						// On this path the busy flag stays set, unlike the other error paths.
						Model.ThongBao(MainActivity.this, "Lỗi", "Không thể lấy thông tin đối tác/ chi nhánh");
					}
				} else {
					dangXuLy = false;
					Model.ThongBao(MainActivity.this, "Thông Báo",
							"Không thể khởi tạo số đơn hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
				}
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("Thông Báo");
				// The server message from info takes priority; the static text is used only when
				// it is empty.
				String message = info.ktToadoKhMessage.equals("") ? ktToadoKhMessage
						: info.ktToadoKhMessage + ", bạn muốn?";
				builder.setMessage(message);
				builder.setPositiveButton("Bán không viếng thăm",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Location currentLocation = null;
								if (info.ngaydonhang.length() >0) {
									// currentLocation was just set to null, so this test always
									// passes; GPS is preferred over the network fix.
									if(currentLocation == null)
										currentLocation = LoginActivity.gpsLocation != null ? LoginActivity.gpsLocation : LoginActivity.networkLocation;

									if (currentLocation != null) {
										info.latDh = Double.toString(currentLocation.getLatitude());
										info.longDh = Double.toString(currentLocation.getLongitude());
									} else {
										// "-1" is stored for both coordinates when no fix is known
										// at all.
										info.latDh = "-1";
										info.longDh = "-1";
									}

									if (info.nppList.size() > 0) {
										final CharSequence[] items = new CharSequence[info.nppList.size()];
										for(int i=0;i<info.nppList.size();i++){
											items[i] = info.nppList.get(i).getTen();
										}
										AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
										builder.setTitle("Chọn Đối tác/ Chi nhánh:")
												.setNegativeButton("Về màn hình chính",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {

																dangXuLy = false;
															}
														});
										builder.setSingleChoiceItems(items, -1,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int item) {

														info.nppId = info.nppList.get(item).getId();
														info.npp = info.nppList.get(item);

														Intent intent = new Intent(MainActivity.this,NhapDonHangActivity.class);
														intent.putExtra("info", info);
														intent.putExtra("NgayDonHang",info.ngaydonhang);
														intent.putExtra("SoDonHang", "");
														intent.putExtra("ddkdId", info.ddkdId);
														intent.putExtra("khId",info.khId);
														intent.putExtra("loaiThanhToan", info.currentKh.loaiThanhToan);
														intent.putExtra("XuatKhau", info.currentKh.xuatkhau);
														intent.putExtra("tinhchietkhau", info.currentKh.tinhchietkhau);
														intent.putExtra("loaiNPP", info.currentKh.loaiNPP);
														intent.putExtra("tract", false);
														NhapDonHangActivity.runOnline = info.runOnline;
														NhapDonHangActivity.checkTk = false;
														NhapDonHangActivity.apKmF = false;
														NhapDonHangActivity.dh_spList = new ArrayList<>();
														NhapDonHangActivity.ctkmList = new ArrayList<>();
														NhapDonHangActivity.cttlList = new ArrayList<>();
														NhapDonHangActivity.isNew = 0;
														NhapDonHangActivity.isApLaiTL = true;

														startActivity(intent);
														dangXuLy = false;
													}
												});
										builder.show();

									} else {
										Model.ThongBao(MainActivity.this, "Lỗi", "Không thể lấy thông tin đối tác/ chi nhánh");
									}
								} else {
									Model.ThongBao(MainActivity.this, "Thông Báo",
											"Không thể khởi tạo số đơn hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
									dangXuLy = false;
								}

							}
						});
				builder.setNegativeButton("Thoát!",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dangXuLy = false;
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	};

	private Handler uiNhaPhanPhoiCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The distributor result is shown but not cleared, and dangXuLy is not reset here.
			Model.ThongBao(MainActivity.this, "Thông Báo", npp_result);
			Model.closeDialog();

		}
	};

	private Handler uiNghiTrua = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			dangXuLy = false;
			Model.ThongBao(MainActivity.this, "Thông Báo", message);
			// message is static and shared, so it is emptied after display so it is not shown
			// again.
			message = "";
			Model.closeDialog();

		}
	};

	private Handler uiTaiDanhSachThongBaoCallback = new Handler() {
		@Override

		public void handleMessage(Message msg) {
			Model.closeDialog();

			ThongBao_HienDanhSach();
		}
	};

	private Handler uiTaiDanhSachKhaoSatCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Model.closeDialog();

			KhaoSat_HienDanhSach();
		}
	};

	private TextWatcher filterTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			// The search flag is cleared before each change and set again in afterTextChanged.
			flagIs_searchcat = false;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			String temp_seach_catalog = btn_ok.getText().toString();
			int textlength = temp_seach_catalog.length();
			searchResults.clear();
			for (int i = 0; i < Catalogs.size(); i++) {
				String temp=Catalogs.get(i).getTen_catalog();
				// Names shorter than the typed text cannot match, and this also keeps subSequence
				// in range.
				if (textlength <= temp.length()) {
					// This is a case-insensitive prefix match; empty input matches every catalog.
					if (temp_seach_catalog
							.equalsIgnoreCase((String) temp
									.subSequence(0, textlength))) {
						searchResults.add(Catalogs.get(i));
					}
				}
			}
			adapterDialog.notifyDataSetChanged();

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The flag is true only when the filter hid at least one catalog, so an empty query or
			// one matching everything counts as no search.
			if(Catalogs.size()!=searchResults.size())
				flagIs_searchcat=true;
			else
			{
				flagIs_searchcat = false;
			}
		}
	};

}
