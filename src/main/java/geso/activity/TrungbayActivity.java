/*
 * Lets a user register a customer (khId) for a display program and submit photos for one already
 * registered, over one screen. LoadCttb fetches the eligibility value and two program lists on a
 * worker thread, and uiTaiDanhsachCallback fills two spinners and hides sections from the results.
 * The camera fills four bitmap slots picked by request code: registration needs slot 1 and sends
 * slot 4 if present, and photo submission needs slot 2 and sends slot 3 if present. Either submit
 * path checks for a mock location, builds info.ddkd from a known location and runs CheckViTri. The
 * path is recorded in loaict so uiCallbackCheckPos can call CallSaveDk or CallSaveChupAnh, and
 * both end in LuuDangkyCallBack, which closes the screen.
 */
package geso.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.DaiDienKinhDoanh;
import geso.model.Model;
import geso.model.Trungbay;
import geso.my_service.BackgroundService;

import java.io.File;
import java.util.List;

public class TrungbayActivity extends RootActivity {
	Button btnBack;
	Button btnDangkyTb;
	Button btnChupanhTb;
	ImageView imgViewDk = null;
	ImageView imgViewChupanh = null;
	ImageView imgViewChupanh1 = null;
	/**
	 * Photo slots filled by onActivityResult: request code 1 fills bitmap1, 2 fills bitmap2, 3
	 * fills bitmap3 and 4 fills bitmap4, matching imgViewDk, imgViewChupanh, imgViewChupanh1 and
	 * imgViewDk2.
	 */
	Bitmap bitmap1 = null;
	Bitmap bitmap2 = null;
	Bitmap bitmap3 = null;
	Bitmap bitmap4 = null;
	EditText editextGC;
	ImageView imgViewDk2 = null;
	LinearLayout layoutDangkyTb;
	LinearLayout linerchuptb;
	private Spinner spinerTb;
	private Spinner spinerTbDaDk;
	String khId = "";
	/**
	 * Id of the program picked in spinerTb, or empty while the placeholder row is selected;
	 * DangkyTrungbay refuses to continue while it is empty.
	 */
	String cttbDkId = "";
	private String cttbDaDkId = "";
	private List<Trungbay> cttbList;
	private List<Trungbay> cttblstDadk;
	/**
	 * Value from Trungbay.CheckDangKi; a value of zero or less hides the photo section and selects
	 * which notice the list callback shows.
	 */
	double checkdk;

	EditText txtSoxuat;
	EditText txtDai;
	EditText txtRong;
	EditText txtCao;
	String soxuat;
	String dai;
	String rong;
	String cao;

	/**
	 * Written by compareLocation on a worker thread, read and then cleared by uiCallbackCheckPos
	 * on the main thread.
	 */
	public String resultcheck_ch = "";
	private static final String TAG = "TrungbayActivity>";
	public int loaict = 0; // 0: dang ky, 1: chup anh

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trungbaylayout);
		btnBack = ((Button) findViewById(R.id.btnBack));
		btnDangkyTb = ((Button) findViewById(R.id.btnDangkyTb));
		btnChupanhTb = ((Button) findViewById(R.id.btnChupanhTb));
		imgViewDk = ((ImageView) findViewById(R.id.imgHinhChupDk));
		imgViewDk2 = ((ImageView) findViewById(R.id.imgHinhChupDk2));
		imgViewChupanh = ((ImageView) findViewById(R.id.imgHinhChupTb));
		imgViewChupanh1 = ((ImageView) findViewById(R.id.imgHinhChupTb1));
		spinerTb = ((Spinner) findViewById(R.id.spinnerCtTb));
		spinerTbDaDk = ((Spinner) findViewById(R.id.spinnerCtTbChupdanh));
		txtSoxuat = (EditText) findViewById(R.id.txtSoxuat);
		txtDai = (EditText) findViewById(R.id.txtDai);
		txtRong = (EditText) findViewById(R.id.txtRong);
		txtCao = (EditText) findViewById(R.id.txtCao);
		layoutDangkyTb = (LinearLayout) findViewById(R.id.layoutDangkyTb);
		linerchuptb = (LinearLayout) findViewById(R.id.linerchuptb);


        // Any failure reading the extras is swallowed, so a missing bundle or khId leaves the
        // earlier values in place.
        try {
			Bundle bunde = getIntent().getExtras();
			this.info = (MainInfo) bunde.getSerializable("info");
			this.runOnline = bunde.getBoolean("runOnline");
			this.khId = bunde.getCharSequence("khId").toString();
        }
		catch (Exception ex){}

        // On recreation the saved state replaces info and khId, with an empty MainInfo when none
        // was saved.
        if(savedInstanceState != null) {
			this.info = (MainInfo) savedInstanceState.getSerializable("info");
			if (this.info == null)
				this.info = new MainInfo();
			khId = savedInstanceState.getString("khId");
		}
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		imgViewDk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				chupHinh(1);
			}
		});

		imgViewDk2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				chupHinh(4);
			}
		});
		imgViewChupanh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chupHinh(2);
			}
		});
		imgViewChupanh1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chupHinh(3);
			}
		});

		btnDangkyTb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DangkyTrungbay();
			}
		});

		btnChupanhTb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChupanhTrungbay();
			}
		});

		LoadCttb();
	}

	// ****************** bat dau lay danh sach ctrinh tung bay
	public void LoadCttb() {
		try {
			// Dismisses any dialog still showing so that repeated loads do not stack progress
			// dialogs.
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = ProgressDialog.show(TrungbayActivity.this, "Xử lý...",
					"Đang tải chương trình trưng bày, vui lòng đợi...", true,
					true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		Thread thread = new Thread() {
			public void run() {
				// The worker prepares its own Looper and quits it after posting the result, so
				// Looper.loop returns and the thread ends.
				Looper.prepare();
				checkdk = Trungbay.CheckDangKi(info, khId);
				cttbList = Trungbay.getCttbList(info, khId);
				cttblstDadk = Trungbay.getCttbDaDangKyList(info, khId);
				Log.d(TAG, "cttblstDadk===>" + cttblstDadk);
				Log.d(TAG, "cttbList===>" + cttbList);
				uiTaiDanhsachCallback.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		thread.start();
	}

	/**
	 * The Handler is built during field initialisation on the main thread, so handleMessage runs
	 * there and may touch views even though the worker sends the message.
	 */
	private Handler uiTaiDanhsachCallback = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (dialog != null)
					dialog.dismiss();
				// Row 0 is a placeholder, so spinner position p maps to list index p - 1; with two
				// programs the array holds three entries and position 2 selects cttbList.get(1).
				String[] _cttbList = new String[cttbList.size() + 1];
				_cttbList[0] = "Chọn chương trình trưng bày";
				for (int i = 0; i < cttbList.size(); i++) {
					_cttbList[i + 1] = cttbList.get(i).getCttbTen();
				}
				ArrayAdapter<String> adapterRegisterCTTB = new ArrayAdapter<String>(
						TrungbayActivity.this,
						android.R.layout.simple_spinner_item, _cttbList);
				adapterRegisterCTTB
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				spinerTb.setAdapter(adapterRegisterCTTB);
				spinerTb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (position > 0) {
							cttbDkId = cttbList.get(position - 1).getCttbId();
						} else
							cttbDkId = "";
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

				String[] _cttbDaDkList = new String[cttblstDadk.size() + 1];
				_cttbDaDkList[0] = "Chọn chương trình trưng bày";
				for (int i = 0; i < cttblstDadk.size(); i++) {
					_cttbDaDkList[i + 1] = cttblstDadk.get(i).getCttbTen();
				}
				ArrayAdapter<String> adapterCTTBchupanh = new ArrayAdapter<String>(
						TrungbayActivity.this,
						android.R.layout.simple_spinner_item, _cttbDaDkList);
				adapterCTTBchupanh
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				spinerTbDaDk.setAdapter(adapterCTTBchupanh);
				spinerTbDaDk
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								if (position > 0) {
									cttbDaDkId = cttblstDadk.get(position - 1)
											.getCttbId();
								} else
									cttbDaDkId = "";
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});

				// The photo section is hidden when nothing is registered or checkdk is zero or
				// less; the registration section is hidden when there is nothing to register for.
				if (cttblstDadk.size() <= 0)
					linerchuptb.setVisibility(View.GONE);
				else if (checkdk <= 0)
					linerchuptb.setVisibility(View.GONE);

				if (cttbList.size() <= 0)
					layoutDangkyTb.setVisibility(View.GONE);

				// With checkdk above zero the notice appears only when both lists are empty;
				// otherwise it appears when only registered programs exist.
				if (checkdk > 0) {
					if (cttbList.size() <= 0 && cttblstDadk.size() <= 0)
						Model.ThongBao(
								TrungbayActivity.this,
								"Thông báo",
								"Bạn chưa được duyệt đăng kí trưng bày!");
				} else if (cttbList.size() <= 0 && cttblstDadk.size() > 0)
					Model.ThongBao(
							TrungbayActivity.this,
							"Thông báo",
							"CT trưng bày đã được duyệt, bạn không thể đăng kí!");
			} catch (Exception ex) {
				Log.d(TAG, ex.toString());
			}

		}
	};

	/**
	 * Every capture writes to the same myImage.jpg in the app's external files directory; the
	 * request code alone records which slot the photo belongs to.
	 */
	private void chupHinh(int reqCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String imageFilePath = this.getExternalFilesDir(null).getAbsolutePath()
				+ "/myImage.jpg";
		File imageFileToSave = new File(imageFilePath);
		Uri uriSavedImage;
		// From API 21 the file is shared through a FileProvider whose authority is the package
		// name plus ".provider"; earlier versions pass a plain file URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			uriSavedImage = FileProvider.getUriForFile(this,
					this.getApplicationContext().getPackageName()
							+ ".provider", imageFileToSave);
		} else {
			uriSavedImage = Uri.fromFile(imageFileToSave);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
		startActivityForResult(intent, reqCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("ChupAnhKhachHangActivity.onActivityResult", "requestCode = " + requestCode);

		try {
			String imageFilePath = this.getExternalFilesDir(null)
					.getAbsolutePath() + "/myImage.jpg";
			File imageFile = new File(imageFilePath);

			if (imageFile.exists()) {
				// The photo is decoded with a 640 by 480 sample target and then passed through
				// Model.xuly.
				Bitmap bitmap = Model.decodeSampledBitmapFromFile(
						imageFilePath, 640, 480);
				bitmap = Model.xuly(bitmap, imageFilePath);

				// Deleting the file after decoding means a later capture that writes nothing
				// leaves no file behind to be taken in again.
				if (imageFile.exists()) {
					imageFile.delete();
				}

				switch (requestCode) {
				case 1:
					bitmap1 = bitmap;
					RefeshImage();
					break;
				case 2:
					bitmap2 = bitmap;
					RefeshImage();
					// The second display photo view is made visible only after the first display
					// photo has been taken.
					imgViewChupanh1.setVisibility(View.VISIBLE);
					break;
				case 3:
					bitmap3 = bitmap;
					RefeshImage();
					break;
				case 4:
					bitmap4 = bitmap;
					RefeshImage();
					break;
				default:
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d("ChupAnhKhachHangActivity.onActivityResult",
					"Error Message = " + ex.getMessage());
			Toast.makeText(this, "" + ex, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Redraws every slot that holds a bitmap, not just the one just filled, each scaled to fit 500
	 * pixels.
	 */
	private void RefeshImage() {
		if (bitmap1 != null) {
			imgViewDk.setImageBitmap(scaleDown(bitmap1, 500, true));
		}
		if (bitmap2 != null) {
			imgViewChupanh.setImageBitmap(scaleDown(bitmap2, 500, true));
		}

		if (bitmap3 != null) {
			imgViewChupanh1.setImageBitmap(scaleDown(bitmap3, 500, true));
		}

		if (bitmap4 != null) {
			imgViewDk2.setImageBitmap(scaleDown(bitmap4, 500, true));
		}
	}

	/**
	 * Keeps the aspect ratio and sets the longer side to maxImageSize: a 640 by 480 image with 500
	 * gives ratio min(0.78125, 1.0417) = 0.78125 and 500 by 375, while a 200 by 100 image is
	 * enlarged by 2.5 to 500 by 250.
	 */
	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
			boolean filter) {
		float ratio = Math.min(
				maxImageSize / realImage.getWidth(),
				maxImageSize / realImage.getHeight());
		int width = Math.round(ratio * realImage.getWidth());
		int height = Math.round(ratio * realImage.getHeight());
		return Bitmap.createScaledBitmap(realImage, width, height,
				filter);
	}

	private void DangkyTrungbay() {
		// The checks run in order: a program must be chosen, then photo slot 1 must be filled, and
		// the first failure shows its message and stops.
		if (cttbDkId.length() == 0) {
			ThongBao("Vui lòng chọn chương trình trưng bày đăng ký");
			return;
		}

		if (bitmap1 == null) {
			ThongBao("Bạn phải chụp một hình ảnh trước khi lưu");
			return;
		}

		// The four text values are copied into fields here because CallSaveDk reads them later on
		// its worker thread.
		soxuat = txtSoxuat.getText().toString();
		dai = txtDai.getText().toString();
		rong = txtRong.getText().toString();
		cao = txtCao.getText().toString();

		if (Model.isFromMockProvider()) {
			Model.ThongBao(this, "Thông báo",
					"Vui lòng không dùng tọa độ ảo!");
        }
		else{
			try {
				Location locationResult = null;
				String provider = "";
				// Prefers LoginActivity.gpsLocation, labelled "GPS", and falls back to
				// BackgroundService.mLastLocation with that location's own provider; when neither
				// exists nothing further happens and no message is shown.
				if (LoginActivity.gpsLocation != null) {
					provider = "GPS";
					locationResult = LoginActivity.gpsLocation;
				}
                else if (BackgroundService.mLastLocation != null) {
					provider = BackgroundService.mLastLocation.getProvider();
					locationResult = BackgroundService.mLastLocation;
				}
				if (locationResult != null) {

					info.ddkd = new DaiDienKinhDoanh(info.ddkdId, info.khId,
							Double.toString(locationResult.getLatitude()),
							Double.toString(locationResult.getLongitude()), provider);

					// Type 0 marks the registration path, so a passed location check leads to
					// CallSaveDk.
					CheckViTri(0);
                }
            }
			catch (Exception ex){}
		}
	}

	/**
	 * Sends the registration with slot 1 and, if taken, slot 4; element 1 of the returned array,
	 * trimmed, becomes the message shown by the handler.
	 */
	public void CallSaveDk() {
		showDialog("Thông Báo", "Đang xử lý, vui lòng đợi...");
		Thread thread = new Thread() {
			public void run() {
				Looper.prepare();
				message = Trungbay.LuuDangkyTb(info, khId, cttbDkId, soxuat,
						dai, rong, cao, bitmap1 != null, bitmap1,
						bitmap4 != null, bitmap4)[1].trim();
				handler.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		thread.start();
	}

	/**
	 * loaict is set before compareLocation runs so that uiCallbackCheckPos, reached only after
	 * compareLocation returns, sees the path this check belongs to.
	 */
	private void CheckViTri(int loai) {
		Model.showDialog(this, "Xử lý...",
				"Đang kiểm tra vị trí của bạn, vui lòng chờ...", false);
		Thread thread = new Thread() {
			public void run() {
				if (loai == 0)
					loaict = 0;
				else
					loaict = 1;
				Looper.prepare();
				compareLocation();
				uiCallbackCheckPos.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		thread.start();
	}

	/**
	 * In offline mode the result is a message that does not contain "true!", so the handler shows
	 * it instead of saving.
	 */
	private void compareLocation() {
		if (!info.runOnline)
			resultcheck_ch = "Chức năng này không chạy ở chế độ offline!";
		else
			resultcheck_ch = info.ddkd.CheckLocationChupHinh(info);
	}

	// uiCallback sau khi kiểm tra vị trí
	private Handler uiCallbackCheckPos = new Handler() {
		public void handleMessage(Message msg) {
			Model.closeDialog();
			// The location check counts as passed only when the result text contains "true!"; any
			// other text is shown to the user as is.
			if (resultcheck_ch.contains("true!")) {
				if (loaict == 0)
					CallSaveDk();
				else if (loaict == 1)
					CallSaveChupAnh();
			} else
				Model.ThongBao(TrungbayActivity.this, "Thông Báo",
						resultcheck_ch);
			// Clearing the result keeps a later check from reusing this outcome.
			resultcheck_ch = "";
		}
	};

	/**
	 * Same flow as DangkyTrungbay but for an already registered program: it needs cttbDaDkId and
	 * photo slot 2 and starts the check with type 1.
	 */
	private void ChupanhTrungbay() {
		if (cttbDaDkId.length() == 0) {
			ThongBao("Vui lòng chọn chương trình trưng bày chụp ảnh");
			return;
		}

		if (bitmap2 == null) {
			ThongBao("Bạn phải chụp một hình ảnh trước khi lưu");
			return;
		}

		if (Model.isFromMockProvider()) {
			Model.ThongBao(this, "Thông báo",
					"Vui lòng không dùng tọa độ ảo!");
		}
		else {
			try {
				Location locationResult = null;
				String provider = "";
				if (LoginActivity.gpsLocation != null) {
					locationResult = LoginActivity.gpsLocation;
					provider = "GPS";
				}
                else if (BackgroundService.mLastLocation != null) {
					provider = BackgroundService.mLastLocation.getProvider();
					locationResult = BackgroundService.mLastLocation;
				}
				if (locationResult != null) {

					info.ddkd = new DaiDienKinhDoanh(info.ddkdId, info.khId,
							Double.toString(locationResult.getLatitude()),
							Double.toString(locationResult.getLongitude()), provider);

					CheckViTri(1);
                }
            }
			catch (Exception ex){}
		}
	}

	/**
	 * Sends the photo submission with slot 2 and, if taken, slot 3, taking element 1 of the
	 * returned array, trimmed, as the message.
	 */
	public void CallSaveChupAnh() {
		showDialog("Thông Báo", "Đang xử lý, vui lòng đợi...");
		Thread thread = new Thread() {
			public void run() {
				Looper.prepare();
				message = Trungbay.LuuChupanhTb(info, khId, cttbDaDkId,
						bitmap2 != null, bitmap2, bitmap3 != null, bitmap3)[1]
						.trim();
				handler.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		thread.start();
	}

	/**
	 * Both save threads send what = 0, so registration and photo submission both end in
	 * LuuDangkyCallBack before the dialog is closed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				LuuDangkyCallBack();
			}
			closeDialog();
		}
	};

	/**
	 * Shows the server message as a toast, closes the screen and clears message for the next save.
	 */
	private void LuuDangkyCallBack() {
		Model.ToastTB(this, message);
		finish();
		message = "";
	}

}
