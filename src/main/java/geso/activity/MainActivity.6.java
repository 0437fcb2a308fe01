package geso.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.DaiDienKinhDoanh;
import geso.model.FilterWithSpaceAdapter;
import geso.model.KhachHang;
import geso.model.KhaoSatCauHoi;
import geso.model.Model;
import geso.model.Tuyenbanhang;
import geso.my_service.BackgroundService;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity
{
	public static boolean dangXuLy;

	static public MainInfo info;
	/**
	 * These lists are static, so they outlive the activity instance and are shared by every
	 * MainActivity.
	 */
	static public List<Tuyenbanhang> tbhList = new ArrayList<Tuyenbanhang>();
	static public List<KhachHang> khList = new ArrayList<KhachHang>();
	static public List<String> khMaList = new ArrayList<String>();

	static public String khId = "";
	static public int tbhPos = -1;
	static public String tbhId = "";
	public boolean isReset = false;
	Location location = null;
	protected int datraloicauhoi = 0;

	Spinner tuyenbanhangSpinner = null;
	ImageButton btnRemoveSanPham = null;
	Button imageViewviengtham;
	Button imageViewXDTD;
	Button imageViewroidi;

	MyArrAdapter tbhAA = null;
	List<String> tbhArr = null;
	FilterWithSpaceAdapter<String> khAA = null;
	List<String> khArr = null;
	AutoCompleteTextView autoKH = null;

	public class MyArrAdapter extends ArrayAdapter<String>
	{
		private ArrayList<String> objects = new ArrayList<String>();

		public MyArrAdapter(Context context, int textViewResourceId,
				List<String> objects)
		{
			super(context, textViewResourceId, objects);
			// A private copy of the list is kept; later changes to the caller's list do not reach
			// this field.
			this.objects.addAll(objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = super.getView(position, convertView, parent);

			if (view != null)
			{
				if (view instanceof TextView)
				{
					TextView tv = (TextView) view;
					tv.setTypeface(Typeface.DEFAULT_BOLD);
				}
			}
			return view;
		}
	}

	// Tai khach hang theo tuyen
	private void TaiThongTinKhachHang_TheoTuyen(String tbhId)
	{
		// dangXuLy is cleared only when the request succeeds; on failure or an exception it stays
		// true.
		dangXuLy = true;
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("ddkdId", info.ddkdId);
		params.put("tbhId", tbhId);
		params.put("nppId", info.nppId);
		Log.d("MainActivity", "TaiThongTinKhachHang_TheoTuyen: ddkdId "
				+ info.ddkdId + " tbhId " + tbhId + " nppId " + info.nppId);
		MyAsyncTask task = new MyAsyncTask(info, params, "getKhachHangList",
				true, MainActivity.this);

		task.setOnResultsListener(new GetResponse()
		{
			public void getData(String data, boolean isOk)
			{
				try
				{
					Log.d("Response", "----------" + data);
					if (isOk)
					{
						// khList is replaced with the server result; the autocomplete is rebuilt
						// only when the list is non-empty.
						khList = KhachHang.getKhList(data);
						if (khList != null && khList.size() > 0)
						{
							TaiThongTinKhachHang_TheoTuyen_autocomplete();
						}
						else
						{
							Model.ThongBao(MainActivity.this, "Thông Báo",
									"Không thể tải thông tin khách hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
						}
						dangXuLy = false;
						Toast.makeText(MainActivity.this,
								"Bạn đang đăng nhập vào:\n"
										+ info.npp.getTen(),
								Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
				}
			}
		});
		task.execute();
	}

	public void TaiThongTinKhachHang_TheoTuyen_autocomplete()
	{
		// Views and listeners are bound only once; later calls just refresh the lists and adapter.
		if (autoKH == null)
		{
			autoKH = (AutoCompleteTextView) findViewById(R.id.autoKH);
			autoKH.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id)
				{
					// Get the value from arraylist with its position.
					String selection = (String) parent
							.getItemAtPosition(position);
					// The clicked position refers to the filtered list, so it is mapped back to
					// the index in khArr, which matches khList one to one; an unmatched selection
					// falls back to the first customer.
					position = khArr.indexOf(selection);
					if (position < 0)
					{
						position = 0;
					}

					// Khong xac dinh lai toa do neu khach hang duoc chon khong
					// thay doi
					if (!info.khId.equals(khList.get(position).getMaKh()))
					{
						// Khach hang duoc chon co toa do la 0.0
						if (position != 0
								&& khList.get(position).lat == 0.0
								&& khList.get(position).lon == 0.0)
						{
							LoginActivity.TiepTucXacDinhToaDo(true);
						}
						else
						{
							LoginActivity.TiepTucXacDinhToaDo(false);
						}
						Log.d("Chon KH", "khList.get(position).getMaKh()= "
								+ khList.get(position).getMaKh());
						Log.d("Chon KH", "LAt= " + khList.get(position).lat);
						Log.d("Chon KH", "LON= " + khList.get(position).lon);
					}

					info.currentKh = khList.get(position);
					info.khId = khList.get(position).getMaKh();
					khId = khList.get(position).getMaKh();
					checkCTTB(khId);
					int font_color = Color.BLACK;
					if (info.currentKh.davt.equals("1"))
					{
						font_color = Color.RED;
					}
					else
					{
						if (info.currentKh.lat != 0)
							font_color = Color.BLUE;
					}
					if (info.currentKh.istuyen == 1)
					{
						autoKH.setTypeface(null, Typeface.BOLD);
					}
					else
					{
						autoKH.setTypeface(null, Typeface.ITALIC);
					}
					// text hien tai duoc to mau theo font_color
					autoKH.setText(Model.setSpanString(font_color,
							autoKH.getText().toString(), 0, autoKH.getText()
									.toString().length()));
					UpdateButtonState();
					capnhatViengTham();

				}
			});

			btnRemoveSanPham.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Log.d("Mainactivty",
							"setOnClickListener khArr" + khArr.size());
					Log.d("Mainactivty",
							"setOnClickListener khList" + khList.size());
					try
					{
						autoKH.setText("");
						autoKH.requestFocus();
						// Setting a single space after clearing lets the adapter treat the field
						// as a filter on the space prefix, so the full list can show again; every
						// entry in khArr starts with a space.
						autoKH.setText(" ");
						autoKH.setSelection(autoKH.getText().length());
					}
					catch (Exception e)
					{
					}
				}
			});
		}

		Log.d("Mainactivity", "PositionVo dey");

		khMaList.clear();
		// khArr and khMaList are rebuilt in the same order as khList, so one index addresses all
		// three.
		khArr.clear();

		for (int i = 0; i < khList.size(); i++)
		{
			KhachHang kh = khList.get(i);
			if (i > 0)
			{
				// Index 0 is shown by name only; every other entry is "name -- phone -- code --
				// tanso", with a blank phone shown as a space so the separators stay aligned.
				khArr.add(" " + kh.getTenKh() + " -- "
						+ (kh.getSodienthoai().equals("") ? " " : kh
								.getSodienthoai()) + " -- " + kh.getMaKh()
						+ " -- " + kh.tanso);
			}
			else
			{
				khArr.add(" " + kh.getTenKh());
			}
			khMaList.add(khList.get(i).getMaKh());

		}

		if (khArr.size() > 0)
		{
			if (khAA == null)
			{
				khAA = new FilterWithSpaceAdapter<String>(this,
						R.layout.option_dropdown, khArr, khList);
				autoKH.setTextSize(16f);
				autoKH.setAdapter(khAA);
				autoKH.setDropDownWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			else
			{
				khAA.clear();
				khAA.addAll(khArr);
				// The adapter keeps its own reference to khList, which must be swapped along with
				// the strings or positions would point into the old route.
				khAA.khList = khList;
				autoKH.setAdapter(khAA);
			}

			// Chon lai vi tri khach hang da chon truoc do
			int position = -1;
			if (khId != null)
			{
				position = khMaList.indexOf(khId);
				// khId is consumed once here so the saved customer is reselected only on the first
				// reload after it was set.
				khId = "";
			}
			Log.d("Mainactivity", "Position " + position);
			// With no saved customer, or one no longer in this route, the first entry is selected;
			// after this the position is never negative, so the following check always passes.
			if (position < 0)
			{
				position = 0;
			}
			if (position >= 0)
			{
				// Khong xac dinh lai toa do neu khach hang duoc chon khong
				// thay doi
				if (!info.khId.equals(khList.get(position).getMaKh()))
				{
					// Khach hang duoc chon co toa do la 0.0
					if (position != 0 && khList.get(position).lat == 0.0
							&& khList.get(position).lon == 0.0)
					{
						LoginActivity.TiepTucXacDinhToaDo(true);
					}
					else
					{
						LoginActivity.TiepTucXacDinhToaDo(false);
					}
				}

				info.currentKh = khList.get(position);
				info.khId = khList.get(position).getMaKh();
				khId = khList.get(position).getMaKh();

				// force text in autotextview to be selected
				autoKH.setThreshold(100000);
				// The threshold is raised above any possible text length so this setText does not
				// pop up the suggestion dropdown, then restored to 1 so typing filters again.
				autoKH.setText(khArr.get(position));
				autoKH.setSelection(autoKH.getText().length());
				autoKH.setThreshold(1);

				UpdateButtonState();
			}
		}
		isReset = false;
	}

	// Kiem tra so chuong trinh can chup hinh cho khach hang
	public void checkCTTB(String khId)
	{
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("khId", khId);

		MyAsyncTask task = new MyAsyncTask(info, params,
				"checkChupHinhTBKH", false, MainActivity.this);
		task.setOnResultsListener(new GetResponse()
		{
			public void getData(String data, boolean isOk)
			{
				if (isOk && data.length() > 0)
				{
					Model.ThongBao(
							MainActivity.this,
							"Thông báo",
							"Số chương trình cần chụp hình cho khách hàng này:\n"
									+ data);
				}
			}
		});
		task.execute();
	}

	// Ve danh sach tuyen ban hang
	public void VeTBH()
	{
		// With a remembered tbhId the spinner returns to that route; otherwise to the route whose
		// current flag is "1". With neither, position 0 is used.
		tbhArr.clear();
		int currentPos = 0;
		if (tbhId != null && tbhId.length() > 0)
		{
			for (int i = 0; i < tbhList.size(); i++)
			{
				tbhArr.add(tbhList.get(i).getTen());
				if (tbhList.get(i).getId().equals(tbhId))
					currentPos = i;
			}
		}
		else
		{
			for (int i = 0; i < tbhList.size(); i++)
			{
				tbhArr.add(tbhList.get(i).getTen());
				if (tbhList.get(i).getCurrent().equals("1"))
					currentPos = i;
			}
		}
		// tbhId is cleared after use so a later redraw falls back to the current flag.
		tbhId = "";
		if (tbhAA == null)
		{
			Log.d("MainActivity.VeTBH", "tbhAA == null");
			Model.CustomSpinnerAdaptermain adapter = new Model.CustomSpinnerAdaptermain(
					this, tbhArr);
			tuyenbanhangSpinner.setAdapter(adapter);
			tuyenbanhangSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id)
						{
							Log.d("MainActivity.VeTBH", "selection");
							tbhPos = pos;
							tbhId = tbhList.get(pos).getId();
							TaiThongTinKhachHang_TheoTuyen(tbhId);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent)
						{
						}
					});
		}
		else
		{
			tbhAA.notifyDataSetChanged();
			Log.d("MainActivity.VeTBH", "notifyDataSetChanged");
			tuyenbanhangSpinner.setAdapter(tbhAA);
		}
		// Passing false selects without animation; the selection listener still loads customers
		// for that route.
		tuyenbanhangSpinner.setSelection(currentPos, false);
		Log.d("MainActivity.VeTBH ", "vexong");
	}

	protected void ViengThamKhachHang()
	{
		// Kiem tra xem co sai toa do hay khong
		if (!Model.CheckFakeGPS(MainActivity.this, info))
			return;

		if (!checkRunOnline())
		{
			return;
		}

		// Khong cho phep vieng tham khi chua chon khach hang
		if (!daChonKhachHang())
		{
			return;
		}

		// When questions have not been answered yet, the check runs on a worker thread and the
		// visit resumes through the handler with message 2.
		if (!MainInfo.DATRALOICAUHOI)
		{
			daTraloiCauhoi();
			return;
		}

		if (!daBatGPS())
		{
			dangXuLy = false;
			return;
		}

		// Khong cho phep co toa do ao
		if (Model.isFromMockProvider())
		{
			Model.ThongBao(MainActivity.this, "Thông báo",
					"Vui lòng không dùng tọa độ ảo!");
			return;
		}

		Location mLastLocation = null;
		try
		{
			String provider = "";
			// Lay toa do tu GPS
			if (LoginActivity.gpsLocation != null)
			{
				mLastLocation = LoginActivity.gpsLocation;
				provider = "GPS";
			}
			else
			{
				// Neu k lay duoc toa do tu GPS thi lay toa do tu BKG service
				if (BackgroundService.mLastLocation != null)
				{
					mLastLocation = BackgroundService.mLastLocation;
					provider = mLastLocation.getProvider();
				}
				else
				{
					// Lay toa do tu network
					if (LoginActivity.networkLocation != null)
						mLastLocation = LoginActivity.networkLocation;
				}
			}

			if (mLastLocation != null)
			{
				info.ddkd = new DaiDienKinhDoanh(info.ddkdId, info.khId,
						Double.toString(mLastLocation.getLatitude()),
						Double.toString(mLastLocation.getLongitude()),
						provider);
				info.address = Model.getAddress(MainActivity.this,
						mLastLocation.getLatitude(),
						mLastLocation.getLongitude());
				// false marks a visit; XacDinhToaDoKhachHang passes true to set the customer's
				// coordinates instead.
				CapNhatViTri(false);
				dangXuLy = false;
				return;
			}
		}
		catch (Exception e)
		{
		}

		Model.ThongBao(
				this,
				"Thông báo lỗi",
				"Không thể cập nhật được vị trí hiện tại. \n"
						+ "+ Vui lòng kiểm tra lại thiết lập GPS của bạn. \n"
						+ "+ Hoặc bạn có thể thử thay đổi vị trí đang đứng.");
		dangXuLy = false;
	}

	/**
	 * Kiem tra da tra loi cau hoi chua
	 */
	private void daTraloiCauhoi()
	{

		Model.showDialog(MainActivity.this, "Thông báo...",
				"Đang kiểm tra thông tin...", true);
		new Thread()
		{
			public void run()
			{
				KhaoSatCauHoi ch = new KhaoSatCauHoi();
				datraloicauhoi = ch.KiemtraDatraloiCauhoi(info);
				uiTaiDanhCauhoiCallback.sendEmptyMessage(2);
			}
		}.start();

		dangXuLy = false;
	}

	/**
	 * Kiem tra da tra loi cau hoi chua
	 */
	private void daTraloiCauhoiBH()
	{

		Model.showDialog(MainActivity.this, "Thông báo...",
				"Đang kiểm tra thông tin...", true);
		new Thread()
		{
			public void run()
			{
				KhaoSatCauHoi ch = new KhaoSatCauHoi();
				datraloicauhoi = ch.KiemtraDatraloiCauhoi(info);
				uiTaiDanhCauhoiCallback.sendEmptyMessage(3);
			}
		}.start();

		dangXuLy = false;
	}

	protected void XacDinhToaDoKhachHang()
	{
		// Check fake GPS
		if (!Model.CheckFakeGPS(MainActivity.this, info))
			return;

		if (!checkRunOnline())
		{
			return;
		}

		// Khong cho phep xac dinh toa do khi chua chon khach hang
		if (!daChonKhachHang())
		{
			return;
		}

		if (!daBatGPS())
		{
			return;
		}

		// Khong cho phep co toa do ao
		if (Model.isFromMockProvider())
		{
			Model.ThongBao(MainActivity.this, "Thông báo",
					"Vui lòng không dùng tọa độ ảo!");
			return;
		}

		try
		{
			String provider = "";
			// Lay toa do tu GPS
			if (LoginActivity.gpsLocation != null)
			{
				location = LoginActivity.gpsLocation;
				provider = "GPS";
			}
			else
			{
				// Neu k lay duoc toa do tu GPS thi lay toa do tu BKG service
				if (BackgroundService.mLastLocation != null)
				{
					location = BackgroundService.mLastLocation;
					provider = location.getProvider();
				}
				else
				{
					// Lay toa do tu network
					if (LoginActivity.networkLocation != null)
						location = LoginActivity.networkLocation;
				}
			}

			if (location != null)
			{
				info.ddkd = new DaiDienKinhDoanh(info.ddkdId, info.khId,
						Double.toString(location.getLatitude()),
						Double.toString(location.getLongitude()),
						provider);
				info.address = Model.getAddress(MainActivity.this,
						location.getLatitude(),
						location.getLongitude());
				CapNhatViTri(true);
				dangXuLy = false;
				return;
			}
		}
		catch (Exception e)
		{
		}

		Model.ThongBao(
				this,
				"Thông báo lỗi",
				"Không thể cập nhật được vị trí hiện tại. \n"
						+ "+ Vui lòng kiểm tra lại thiết lập GPS của bạn. \n"
						+ "+ Hoặc bạn có thể thử thay đổi vị trí đang đứng.");
		dangXuLy = false;
	}

	private void CapNhatViTri(final boolean xacdinhvitri)
	{
		Model.showDialog(this, "Xử lý...",
				"Đang cập nhật vị trí, vui lòng chờ...", true);
		new Thread()
		{
			public void run()
			{
				// The worker thread gets its own Looper so code in updateLocation that needs one
				// can run off the UI thread; Looper.loop() blocks this thread afterwards.
				Looper.prepare();
				updateLocation(xacdinhvitri);
				uiCallbackUpdate.sendEmptyMessage(0);
				Looper.loop();
			}
		}.start();
	}

	public void UpdateButtonState()
	{
		Log.d("vodey", "vodey");
		Boolean TOADOKHACHHANG = false;
		Boolean TRANGTHAI_VIENGTHAM = false;
		if (info.khId != null && info.khId.trim().length() > 0)
		{
			// A latitude of exactly 0.0 is taken to mean the customer has no coordinates yet;
			// longitude is not checked here.
			if (info.currentKh.lat != 0.0)
			{
				// kh da dc xac dinh toa do thi cho vieng tham
				TOADOKHACHHANG = false;
				TRANGTHAI_VIENGTHAM = true;
			}
			else if (info.currentKh.lat == 0.0)
			{
				// kh chua co toa do thi cho xac dinh toa do
				TOADOKHACHHANG = true;
				TRANGTHAI_VIENGTHAM = false;
			}
		}

		boolean bChuaXacDinhTrangThaiViengTham = false;

		// When davt is "1" the customer is already being visited: both locate and visit are
		// disabled and only the leave button is enabled.
		bChuaXacDinhTrangThaiViengTham = info.currentKh.davt.equals("1") ? true
				: false;

		if (bChuaXacDinhTrangThaiViengTham)
		{
			TOADOKHACHHANG = false;
			TRANGTHAI_VIENGTHAM = false;
		}

		Log.d("Doi mau", "TOado = " + TOADOKHACHHANG);
		Log.d("Doi mau", "viengtham = " + TRANGTHAI_VIENGTHAM);

		// Xac nhat toa do khach hang
		imageViewXDTD.setEnabled(TOADOKHACHHANG);
		// setBackgroundBtn returns the button, and the field is reassigned with it, so later calls
		// use the returned instance.
		imageViewXDTD = Model.setBackgroundBtn(imageViewXDTD, R.drawable.flag);
		// Vieng tham khach hang
		imageViewviengtham.setEnabled(TRANGTHAI_VIENGTHAM);
		imageViewviengtham = Model.setBackgroundBtn(imageViewviengtham,
				R.drawable.viengtham);

		// Ket thuc phan xac nhan viec viang tham khach hang
		imageViewroidi.setEnabled(bChuaXacDinhTrangThaiViengTham);
		imageViewroidi = Model.setBackgroundBtn(imageViewroidi, R.drawable.exit);
	}

}
