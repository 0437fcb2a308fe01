/*
 * Lets the user take up to four photos for a customer, pick a display program, and upload them to
 * the server. onCreate reads the customer id and flags from the intent, then either fetches the
 * program list with LongOperation or, after a restart, restores it and the photos from the saved
 * bundle. chupHinh starts the camera, and onActivityResult decodes the shared temporary file into
 * the bitmap slot matching the request code. LuuHinhAnh uploads at once when slots 3 and 4 are
 * empty; otherwise it picks a location and checks it with the server first, uploading only when
 * the reply contains "true!". The upload reply is stored in result and message, and
 * LuuHinhAnh_CallBack acts on it.
 */
package geso.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.core.content.FileProvider;

import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import org.json.JSONArray;
import geso.model.Cttrungbay;
import geso.model.DaiDienKinhDoanh;
import geso.model.Model;
import geso.my_service.BackgroundService;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ChupAnhKhachHangActivity extends RootActivity
{
	/**
	 * Outcome of the last upload, set by the response listener in CallSaveHinh and reset to false
	 * by LuuHinhAnh_CallBack once acted on.
	 */
	boolean result; 
	LinearLayout rowChupHinh1,rowChupHinh2,rowChupHinh3,rowChupHinhdituyen;
	LinearLayout rowHinhChup1,rowHinhChup2,rowHinhChup3,rowHinhChupdituyen;
	Spinner spCt;
	String khId="";
	/**
	 * True when the daChupAnh extra is "1"; then the first photo rows are hidden and slot 1 is
	 * neither encoded nor flagged in CallSaveHinh.
	 */
	boolean daChupAnh=false;
	/**
	 * One bitmap per photo slot; request codes 1 to 4 from chupHinh select these in
	 * onActivityResult. Null means the slot has no photo.
	 */
	Bitmap bitmap1=null,bitmap2=null,bitmap3=null,bitmap4=null;
	public LongOperation  excuteCTTB= null;
	Button btnBack =  null,btnLuu=null;
	ImageView imgView1=null,imgView2=null,imgView3=null,imgView4=null;
	/**
	 * Set only when state is restored, so onCreate skips the server fetch and rebuilds the spinner
	 * from the saved lists.
	 */
	public boolean isLoadCTTB = false;
	/**
	 * Index of the chosen program in both cttb lists, kept in step with cttbId by the spinner
	 * listener and the picker dialog.
	 */
	int pos = 0;
	String cttbId = "";
	/**
	 * Parallel lists filled by loadCt: the id at index i belongs to the scheme label at index i
	 * that the spinner and dialog show.
	 */
	public ArrayList<String> cttbIdList = new ArrayList<String>();
	public ArrayList<String> cttbSchemeList = new ArrayList<String>();
	/**
	 * Text from the location check, written by the worker thread in compareLocation and read, then
	 * cleared, on the UI thread by uiCallbackCheckPos.
	 */
	public String resultcheck_ch = "";
	public int loaict = 0;
	/**
	 * A message with what 0 means the save finished and runs LuuHinhAnh_CallBack; the dialog is
	 * closed for any message.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(msg.what == 0)
				LuuHinhAnh_CallBack();
			closeDialog();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chupanh);

		this.finishIfInfoIsNull();
		// Stops setup when info is still null after finishIfInfoIsNull, since later steps read
		// info.url and other fields of it.
		if (info == null)
			return;
		isLoadCTTB = false;
		imgView1 = (ImageView)this.findViewById(R.id.imgHinhChup1);
		imgView2 = (ImageView)this.findViewById(R.id.imgHinhChup2);
		imgView3 = (ImageView)this.findViewById(R.id.imgHinhChup3);
		imgView4 = (ImageView)this.findViewById(R.id.imgHinhChupdituyen);
		btnBack = (Button)this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		btnLuu = (Button)this.findViewById(R.id.btnLuu);
		btnLuu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LuuHinhAnh();
			}
		});
		
		try
		{

			// Reading stops at the first missing extra, which throws and is swallowed: for
			// example, with no daChupAnh extra, khId is already set but daChupAnh stays false.
			Bundle bundle = this.getIntent().getExtras();
			info = (MainInfo)bundle.getSerializable("info");
			runOnline = bundle.getBoolean("runOnline");
			khId = bundle.getCharSequence("khId").toString();
			daChupAnh = bundle.getCharSequence("daChupAnh").equals("1");
		}
		catch (Exception e)
		{

		}

		// After a restart the saved bundle overrides the intent values, so photos and the program
		// choice made before rotation survive.
		if(savedInstanceState!=null)
		{
			info = (MainInfo)savedInstanceState.getSerializable("info");
			if(info==null)
			{
				Model.ThongBao(ChupAnhKhachHangActivity.this,"Thông báo","Không thể lấy thông tin user vui lòng đăng nhập lại");
				this.finish();
				return;
			}

			khId = savedInstanceState.getString("khId");
			daChupAnh = savedInstanceState.getString("daChupAnh").equals("1");

			//Restore the activity's state
			byte[] bitmapBytes1= savedInstanceState.getByteArray("bitmap1");
			// A zero-length array means the slot was empty when saved, because onSaveInstanceState
			// writes new byte[0] for a null bitmap.
			if(bitmapBytes1!=null && bitmapBytes1.length>0)
				bitmap1 = BitmapFactory.decodeByteArray(bitmapBytes1, 0, bitmapBytes1.length);

			byte[] bitmapBytes2= savedInstanceState.getByteArray("bitmap2");
			if(bitmapBytes2!=null && bitmapBytes2.length>0)
				bitmap2 = BitmapFactory.decodeByteArray(bitmapBytes2, 0, bitmapBytes2.length);
			
			byte[] bitmapBytes3 = savedInstanceState.getByteArray("bitmap3");
			if(bitmapBytes3!= null && bitmapBytes3.length>0)
				bitmap3 = BitmapFactory.decodeByteArray(bitmapBytes3,0,bitmapBytes3.length);
			
			// Same zero-length marker as the other photos.
			byte[] bitmapBytes4 = savedInstanceState.getByteArray("bitmap4");
			if(bitmapBytes4!= null && bitmapBytes4.length>0)
				bitmap4 = BitmapFactory.decodeByteArray(bitmapBytes4,0,bitmapBytes4.length);
			
			this.cttbIdList = savedInstanceState.getStringArrayList("cttbIdList");
			this.cttbSchemeList = savedInstanceState.getStringArrayList("cttbSchemeList");
			this.cttbId = savedInstanceState.getString("cttbId");
			this.pos = savedInstanceState.getInt("pos");
			// Marks the lists as available so the fetch below is skipped and the spinner is built
			// straight from them.
			isLoadCTTB = true;
		}
		if(!isLoadCTTB)
		{
			excuteCTTB = new LongOperation();
			excuteCTTB.execute();
		}else
		{
			CreateCTTB_Spinner();
		}
		Log.d("onCreate", "url = " + info.url + ", dangnhap = " + info.TenDangNhap + ", khId = " + khId +
				", daChupAnh = " + daChupAnh + ", bitmap1 = " + bitmap1 + ", bitmap2 = " + bitmap2);
		
		OnClickListener chupHinh_listener1 = new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				chupHinh(1);
			}
		};
		// Slot 2 first opens the program picker dialog; the camera starts only after a program is
		// chosen there.
		OnClickListener hienthicuahang_listener = new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				hienthidialog(1);
			}
		};
		OnClickListener chupHinh_listener3 = new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				chupHinh(3);
			}
		};
		OnClickListener chupHinh_listener4 = new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				chupHinh(4);
			}
		};
		rowChupHinh1 = (LinearLayout)findViewById(R.id.rowChupHinh1);
		rowHinhChup1 = (LinearLayout)findViewById(R.id.rowHinhChup1);
		// When the first photo is already recorded for this customer its rows are hidden and get
		// no listener, so slot 1 cannot be retaken.
		if(!daChupAnh)
		{
			rowChupHinh1.setOnClickListener(chupHinh_listener1);
			rowHinhChup1.setOnClickListener(chupHinh_listener1);
			rowChupHinh1.setVisibility(LinearLayout.VISIBLE);
			rowHinhChup1.setVisibility(LinearLayout.VISIBLE);
		}
		else
		{
			rowChupHinh1.setVisibility(LinearLayout.GONE);
			rowHinhChup1.setVisibility(LinearLayout.GONE);
		}
		rowChupHinh2 = (LinearLayout)findViewById(R.id.rowChupHinh2);
		rowChupHinh2.setOnClickListener(hienthicuahang_listener);
		rowHinhChup2 = (LinearLayout)findViewById(R.id.rowHinhChup2);
		rowHinhChup2.setOnClickListener(hienthicuahang_listener);

		rowChupHinh3 = (LinearLayout)findViewById(R.id.rowChupHinh3);
		rowChupHinh3.setOnClickListener(chupHinh_listener3);
		rowHinhChup3 = (LinearLayout)findViewById(R.id.rowHinhChup3);
		rowHinhChup3.setOnClickListener(chupHinh_listener3);
		
		rowChupHinhdituyen = (LinearLayout)findViewById(R.id.rowChupHinhdituyen);
		rowChupHinhdituyen.setOnClickListener(chupHinh_listener4);
		rowHinhChupdituyen = (LinearLayout)findViewById(R.id.rowHinhChupdituyen);
		rowHinhChupdituyen.setOnClickListener(chupHinh_listener4);
		// Shows any bitmaps restored from the bundle; on a fresh start all are null and nothing
		// changes.
		RefeshImage();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		Log.d("onSaveInstanceState", "running!");

		//Save the activity's state
		outState.putSerializable("info", info);
		outState.putString("khId", khId);
		outState.putString("daChupAnh", daChupAnh ? "1" : "0");
		
		// Empty arrays stand for empty slots, matching the length check in onCreate; quality 100
		// keeps the restored image close to what was captured.
		byte[] bitmapBytes1 = new byte[0];
		byte[] bitmapBytes2 = new byte[0];
		byte[] bitmapBytes3 = new byte[0];
		byte[] bitmapBytes4 = new byte[0];
		// A compress failure leaves that slot and the ones after it as empty arrays, but the
		// bundle is still written below.
		try
		{
			if(bitmap1 != null)
			{
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				bitmapBytes1 = stream.toByteArray();
				stream.close();
			}

			if(bitmap2 != null)
			{
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				bitmapBytes2 = stream.toByteArray();
				stream.close();
			}
			
			if(bitmap3 != null)
			{
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap3.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				bitmapBytes3 = stream.toByteArray();
				stream.close();
			}

			if(bitmap4 != null)
			{
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap4.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				bitmapBytes4 = stream.toByteArray();
				stream.close();
			}
		}
		catch (Exception e)
		{
			Log.d(".onSaveInstanceState", "Exception Message = " + e.getMessage());
		}
		Log.d(".onSaveInstanceState", "bitmapBytes1.length = " + bitmapBytes1.length);
		Log.d(".onSaveInstanceState", "bitmapBytes2.length = " + bitmapBytes2.length);
		Log.d(".onSaveInstanceState", "bitmapBytes3.length = " + bitmapBytes3.length);
		Log.d(".onSaveInstanceState", "cttbIdList = " + cttbIdList.size());
		Log.d(".onSaveInstanceState", "cttbSchemeList.length = " + cttbSchemeList.size());
		
		outState.putStringArrayList("cttbIdList", cttbIdList);
		outState.putStringArrayList("cttbSchemeList", cttbSchemeList);
		outState.putInt("pos", pos);	
		outState.putString("cttbId", cttbId);
		outState.putStringArrayList("cttbSchemeList", cttbSchemeList);
		outState.putByteArray("bitmap1", bitmapBytes1);
		outState.putByteArray("bitmap2", bitmapBytes2);
		outState.putByteArray("bitmap3", bitmapBytes3);
		outState.putByteArray("bitmap4", bitmapBytes4);
	}

	//-------------Hàm xử lý lưu----------------
	public void LuuHinhAnh()
	{
		// Refuses to save when no slot holds a photo.
		if(this.bitmap1 == null && 
		   this.bitmap2 == null && bitmap3 == null && bitmap4 == null)
		{
			Model.ThongBao(this,"Thông báo","Bạn phải chụp ít nhất một hình ảnh trước khi lưu!");
			return;
		}
		// Only slots 3 and 4 need a position check; with photos in slots 1 or 2 alone the upload
		// starts at once.
		if(bitmap3 == null && bitmap4 == null) {
			CallSaveHinh();
			return;
		}
		else
		{
			// Mock locations are rejected before any position is read.
			if(Model.isFromMockProvider()){
				Model.ThongBao(ChupAnhKhachHangActivity.this, "Thông báo", "Vui lòng không dùng tọa độ ảo!");
				return;
			}
		}
		Location curLocation = null;
		try
		{
			// Location sources are tried in order: the login GPS fix, the background service's
			// last fix with its own provider name, then the login network fix.
			String PROVIDER = "";
			if(LoginActivity.gpsLocation != null){
				curLocation = LoginActivity.gpsLocation;
				PROVIDER = "GPS";
			}
			else if(BackgroundService.mLastLocation != null){
				curLocation = BackgroundService.mLastLocation;
				PROVIDER = curLocation.getProvider();
			}
			else if(LoginActivity.networkLocation != null){
				curLocation = LoginActivity.networkLocation;
				PROVIDER = "Network";
			}
			
			
			// With no location from any source nothing further happens: no dialog, no message and
			// no upload.
			if(curLocation != null){
				double lat = curLocation.getLatitude();
				double lng = curLocation.getLongitude();
				// Replaces info.ddkd with the current coordinates as strings; compareLocation and
				// CallSaveHinh both read this object.
				this.info.ddkd = new DaiDienKinhDoanh(this.info.ddkdId,this.info.khId,Double.toString(lat),Double.toString(lng),PROVIDER);
				CheckViTri();
			}
		}
		catch (Exception e)
		{
		}
		
	}
	/**
	 * Runs the server location check off the UI thread and reports back through
	 * uiCallbackCheckPos. The thread quits its Looper after posting, so it ends.
	 */
	private void CheckViTri()
	{
		Model.showDialog(ChupAnhKhachHangActivity.this,"Xử lý...","Đang kiểm tra vị trí của bạn, vui lòng chờ...",false);
		new Thread()
		{
			public void run(){
				Looper.prepare();
				compareLocation();
				uiCallbackCheckPos.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}
	/**
	 * Runs on the main thread, where the Handler was created; success requires the server text to
	 * contain "true!", and any other text is shown to the user.
	 */
	private Handler uiCallbackCheckPos = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Model.closeDialog();
			if(resultcheck_ch.contains("true!")){
				CallSaveHinh();
			}else{
				Model.ThongBao(ChupAnhKhachHangActivity.this, "Thông Báo", resultcheck_ch);
			}
			resultcheck_ch = "";
		}
	};
	/**
	 * Runs on the worker thread; offline mode yields a message instead of a server call, which
	 * uiCallbackCheckPos then shows.
	 */
	private void compareLocation()
	{
		if(!info.runOnline)
			resultcheck_ch = "Chức năng này không chạy ở chế độ offline!";
		else
		{
			resultcheck_ch = info.ddkd.CheckLocationChupHinh(info);
		}
	}
	/**
	 * Encodes each slot as an 80% JPEG then Base64, sends all four with flags saying which hold a
	 * real photo, and passes the reply to LuuHinhAnh_CallBack.
	 */
	private void CallSaveHinh()
	{
		try
		{
			// Distance to the customer comes from info.ddkd and is sent along with the photos.
			double distanceCustomer = info.ddkd.getdistanceCustomer(info);
			byte[] bitmapBytes1 = new byte[0];
			byte[] bitmapBytes2 = new byte[0];
			byte[] bitmapBytes3 = new byte[0];
			byte[] bitmapBytes4= new byte[0];
			// Slot 1 is skipped when it was taken earlier, so its flag stays "0" and its bytes
			// empty even if a bitmap exists.
			if(!daChupAnh && bitmap1 != null)
			{
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap1.compress(Bitmap.CompressFormat.JPEG, 80, stream);
				bitmapBytes1 = stream.toByteArray();
				stream.close();
			}

			if(bitmap2 != null)
			{
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap2.compress(Bitmap.CompressFormat.JPEG, 80, stream);
				bitmapBytes2 = stream.toByteArray();
				stream.close();
			}
			
			if(bitmap3 != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap3.compress(Bitmap.CompressFormat.JPEG, 80, stream);
				bitmapBytes3 = stream.toByteArray();
				stream.close();
			}
			
			if(bitmap4 != null){
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap4.compress(Bitmap.CompressFormat.JPEG, 80, stream);
				bitmapBytes4 = stream.toByteArray();
				stream.close();
			}

			//mã hóa base64
			String bitmapBase64Bytes1 = Base64.encode(bitmapBytes1); 
			String bitmapBase64Bytes2 = Base64.encode(bitmapBytes2);
			String bitmapBase64Bytes3 = Base64.encode(bitmapBytes3);
			String bitmapBase64Bytes4 = Base64.encode(bitmapBytes4);
			// LinkedHashMap keeps the parameters in the insertion order below.
			Map<String,Object> params = new LinkedHashMap<String,Object>();
			params.put("khId", khId);
			params.put("chupAnh1", (!daChupAnh && bitmap1 != null) ? "1" : "0");
			params.put("chupAnh2",  bitmap2 != null ? "1" : "0");
			params.put("chupAnh3", bitmap3 != null ? "1" : "0");
			params.put("chupAnh4", bitmap4 != null ? "1" : "0");
			params.put("ddkdId", info.ddkdId);
			params.put("nppId",  info.nppId);
			params.put("cttbId", this.cttbId);
			params.put("hinhAnhBytes1", bitmapBase64Bytes1);
			params.put("hinhAnhBytes2", bitmapBase64Bytes2);
			params.put("hinhAnhBytes3", bitmapBase64Bytes3);
			params.put("hinhAnhBytes4", bitmapBase64Bytes4);
			// An empty coordinate string is sent as the number 0; otherwise the string held by
			// info.ddkd is sent.
			params.put("latch",info.ddkd.lat.length()==0?0:info.ddkd.lat);
			params.put("lonch",info.ddkd.lon.length()==0?0:info.ddkd.lon);
			params.put("distanceCustomer",distanceCustomer);
			MyAsyncTask task = new MyAsyncTask(info, params, "JSON_KhachHang_ChupAnh", true, context);
			// Five-minute timeout (300000 ms), since four Base64 images can make a large request.
			task.timeout = 300000;
			task.setOnResultsListener(new GetResponse() {
				@Override
				public void getData(String response, boolean success) {
					Log.d("Response", "----------"+response);
					if(success)
					{
						try {
							JSONArray jsonArray = new JSONArray(response);
							// Reads RESULT and MSG from the first object of the JSON array; RESULT
							// "1" means success, and any parse error becomes a failure carrying
							// the exception text.
							ChupAnhKhachHangActivity.this.result = jsonArray.getJSONObject(0).getString("RESULT").equals("1")?true:false;
							ChupAnhKhachHangActivity.this.message = jsonArray.getJSONObject(0).getString("MSG");
						} catch (Exception e) {
							ChupAnhKhachHangActivity.this.result = false;
							ChupAnhKhachHangActivity.this.message = "Lỗi ngoại lệ:"+e.getMessage();
						}
					}
					else
					{
						ChupAnhKhachHangActivity.this.result = false;
						ChupAnhKhachHangActivity.this.message = "Không lấy được dữ liệu từ server";
					}
					ChupAnhKhachHangActivity.this.LuuHinhAnh_CallBack();
				}
			});
			task.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Model.ThongBao(this,"Lỗi"," Không thể lưu ảnh chụp" + e.getMessage());
		}
	}

	/**
	 * SOAP variant of the upload for three slots with explicit flags. It returns {RESULT, MSG},
	 * starting as {"0", ""}, so a failure keeps RESULT "0" with an error text in MSG.
	 */
	public static String[] Luu(MainInfo info,boolean chupAnh1, boolean chupAnh2,
							   Bitmap bitmap1, Bitmap bitmap2, String khId, String ngay, String cttbId, boolean chupAnh3, Bitmap bitmap3)
	{
		String[] msg = new String[] { "0", "" };

		byte[] bitmapBytes1 = new byte[0];
		byte[] bitmapBytes2 = new byte[0];
		byte[] bitmapBytes3 = new byte[0];

		try
		{
			// A flag set with a null bitmap throws here and returns the image processing message
			// without calling the server.
			if(chupAnh1)
			{
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap1.compress(Bitmap.CompressFormat.JPEG, 80, stream);
				bitmapBytes1 = stream.toByteArray();
				stream.close();
			}

			if(chupAnh2)
			{
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap2.compress(Bitmap.CompressFormat.JPEG, 80, stream);
				bitmapBytes2 = stream.toByteArray();
				stream.close();
			}
			
			if(chupAnh3)
			{
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap3.compress(Bitmap.CompressFormat.JPEG,80,stream);
				bitmapBytes3 = stream.toByteArray();
				stream.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			msg[1] = "Xảy ra lỗi khi xử lý hình ảnh (" + e.getMessage() + ")";
			return msg;
		}

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "ChupAnh", ChupAnhKhachHangActivity.class);
		envelope.dotNet = true;

		String URL = info.url;

		HttpTransportSE transport = new HttpTransportSE(URL);
		transport.debug = true;

		try
		{
			String bitmapBase64Bytes1 = Base64.encode(bitmapBytes1); 
			String bitmapBase64Bytes2 = Base64.encode(bitmapBytes2);
			String bitmapBase64Bytes3 = Base64.encode(bitmapBytes3);

			String METHOD_NAME = "KhachHang_ChupAnh";
			SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

			request.addProperty("khId", khId);
			request.addProperty("ngay", ngay);
			request.addProperty("chupAnh1", chupAnh1 ? "1" : "0");
			request.addProperty("chupAnh2", chupAnh2 ? "1" : "0");
			request.addProperty("chupAnh3", chupAnh3 ? "1" : "0");
			request.addProperty("hinhAnhBytes1", bitmapBase64Bytes1);
			request.addProperty("hinhAnhBytes2", bitmapBase64Bytes2);
			request.addProperty("hinhAnhBytes3", bitmapBase64Bytes3);
			request.addProperty("ddkdId", info.ddkdId);
			request.addProperty("cttbId", cttbId);

			Log.d(".Luu", "ddkdId = " + info.ddkdId);
			Log.d(".Luu", "khId = " + khId);
			Log.d(".Luu", "ngay = " + ngay);
			Log.d(".Luu", "chupAnh1 = " + (chupAnh1 ? "1" : "0"));
			Log.d(".Luu", "chupAnh2 = " + (chupAnh2 ? "1" : "0"));
			Log.d(".Luu", "chupAnh3 = " + (chupAnh3 ? "1" : "0"));
			Log.d(".Luu", "hinhAnhBytes1.length = " + bitmapBase64Bytes1.length());
			Log.d(".Luu", "hinhAnhBytes2.length = " + bitmapBase64Bytes2.length());
			Log.d(".Luu", "hinhAnhBytes3.length = " + bitmapBase64Bytes3.length());
			Log.d(".Luu", "cttbId = " + cttbId);

			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;

			// Blocking network call, so this method has to run off the main thread.
			transport.call("http://tempuri.org/" + METHOD_NAME, envelope);

			SoapObject response = (SoapObject) envelope.getResponse();
			// The rows sit two levels down, in property 1 of the response and then its property 0;
			// only the first row is read.
			SoapObject dataResponse = (SoapObject) response.getProperty(1);
			SoapObject result = (SoapObject) dataResponse.getProperty(0);

			if (result.getPropertyCount() > 0)
			{
				SoapObject c = (SoapObject) result.getProperty(0);
				msg[0] = c.getProperty("RESULT").toString();
				msg[1] = c.getProperty("MSG").toString();
			}
			else
			{
				msg[1] = "Không nhận được phản hồi từ service, Vui lòng thử lại sau!";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			msg[1] = "Xảy ra lỗi khi lưu (" + e.getMessage() + ")";
		}
		return msg;
	}

	/**
	 * On success the message goes to MainActivity and the activity closes; the customer is marked
	 * as photographed only when slot 1 was new. On failure the message is shown and the user can
	 * retry.
	 */
	private void LuuHinhAnh_CallBack()
	{
		if (result)
		{
			MainActivity.message = message;
			if(!daChupAnh && MainActivity.info.currentKh != null && bitmap1 != null)
				MainActivity.info.currentKh.daChupAnh = true;
			message = "";
			result = false;
			MainActivity.needToReloadKhachHang = false;
			this.finish();
		}
		else
		{
			Model.ThongBao(this,"Thông báo",message+"!");
			message = "";
			result = false;
		}
	}

	//--------------------------------

	private void chupHinh(int requestCode)
	{
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// All slots use the same temporary file, which onActivityResult reads and deletes, so only
		// one capture can be pending at a time.
		String path = getExternalFilesDir(null).getAbsolutePath();
		String StoredPath = path + "/myImage.jpg";

		File imageFile = new File(StoredPath);
		Uri imageFileUri;
		// From Lollipop up the file is shared through a FileProvider content URI under the package
		// name plus ".provider"; older versions pass a plain file URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			imageFileUri = FileProvider.getUriForFile(this,
					getApplicationContext().getPackageName() + ".provider",
					imageFile);
		}
		else {
			imageFileUri = Uri.fromFile(imageFile); // convert path to Uri
		}


		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
		// The request code is the slot number, 1 to 4, which onActivityResult uses to pick the
		// bitmap.
		startActivityForResult(cameraIntent, requestCode);
	}

	/**
	 * Fits the image inside a maxImageSize square keeping its aspect ratio. Example: 640x480 with
	 * 500 gives ratio min(0.78125, 1.0417) = 0.78125, so 500x375. Smaller images are scaled up the
	 * same way.
	 */
	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
			boolean filter)
	{
		float ratio = Math.min(
				maxImageSize / realImage.getWidth(),
				maxImageSize / realImage.getHeight());
		int width = Math.round(ratio * realImage.getWidth());
		int height = Math.round(ratio * realImage.getHeight());

		return Bitmap.createScaledBitmap(realImage, width,
				height, filter);
	}

	/**
	 * Ignores resultCode and acts only on whether the temporary file exists; a cancelled capture
	 * that wrote no file changes no slot.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("onActivityResult", "requestCode = " + requestCode);
		
		try
		{
			String path = getExternalFilesDir(null).getAbsolutePath();
			String StoredPath = path + "/myImage.jpg";

			File imageFile = new File(StoredPath);
			if(imageFile.exists())
			{
				// Decoded with sampling toward 640x480, then passed through Model.xuly with the
				// file path before the file is deleted.
				Bitmap bitmap = Model.decodeSampledBitmapFromFile (StoredPath, 640, 480);
				bitmap = Model.xuly (bitmap, StoredPath);
				
				if(imageFile.exists())
				{
					imageFile.delete();
				}
				
				// For a request code other than 1 to 4 the decoded bitmap is dropped; the file is
				// already deleted.
				switch (requestCode)
				{
				case 1:
					
					bitmap1 = bitmap;
					RefeshImage();
					break;
				case 2:
					bitmap2 = bitmap;
					RefeshImage();
					break;
				case 3:
					bitmap3 = bitmap;
					RefeshImage();
					break;
				case 4:
					bitmap4= bitmap;
					RefeshImage();
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("onActivityResult", "Error Message = " + e.getMessage());
		}
	}
	/**
	 * Previews are scaled to fit 500 px on the longer side; an empty slot leaves its ImageView
	 * unchanged.
	 */
	private void RefeshImage()
	{
		if(bitmap1 != null)
			imgView1.setImageBitmap(scaleDown(bitmap1, 500.0F, true));
		if(bitmap2 != null)
			imgView2.setImageBitmap(scaleDown(bitmap2, 500.0F, true));
		if(bitmap3 != null)
			imgView3.setImageBitmap(scaleDown(bitmap3, 500.0F, true));
		if(bitmap4 != null)
			imgView4.setImageBitmap(scaleDown(bitmap4, 500.0F, true));
	}
	//--------------------------------CTTB----------------
	public void loadCt()
	{
		Log.d("DangKyTBKMActivity", "loadCt");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "CT",Cttrungbay.class);
		envelope.dotNet = true;
		String URL =this.info.url;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		androidHttpTransport.debug = true;
		cttbIdList = new ArrayList<String>();
		cttbSchemeList = new ArrayList<String>();
		try
		{
			String METHOD_NAME = "ChupAnh_CttbList";
			SoapObject request = new SoapObject("http://tempuri.org/",METHOD_NAME);
			//Add parameter
			request.addProperty("ddkdId", this.info.ddkdId);
			request.addProperty("nppId", this.info.nppId);
			request.addProperty("khId", this.khId);
			Log.d("ChupAnhActivity", "ChupAnh_CttbList :" + request.toString());
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call("http://tempuri.org/" + METHOD_NAME, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			SoapObject lstKHTT = (SoapObject)response.getProperty(1);
			SoapObject LST = (SoapObject)lstKHTT.getProperty(0);
			// Each row gives PK_SEQ for cttbIdList and SCHEME for cttbSchemeList at the same
			// index.
			int count = LST.getPropertyCount();
			for(int i = 0; i < count ; i++)
			{
				SoapObject ChiTietTrungBay = (SoapObject)LST.getProperty(i);
				cttbIdList.add(ChiTietTrungBay.getProperty("PK_SEQ").toString());
				cttbSchemeList.add(ChiTietTrungBay.getProperty("SCHEME").toString());
			}
			
		}catch(Exception ex) {

		}
	}
	/**
	 * With programs present, shows slot 2 and the spinner, restores the saved position and sets
	 * cttbId; with none, hides slot 2 so no program photo can be taken.
	 */
	public void CreateCTTB_Spinner()
	{
		spCt = (Spinner) this.findViewById(R.id.spCt);
		rowChupHinh2 = (LinearLayout)findViewById(R.id.rowChupHinh2);
		rowHinhChup2 = (LinearLayout)findViewById(R.id.rowHinhChup2);
		if(cttbIdList.size() > 0){
			try
			{
				rowChupHinh2.setVisibility(View.VISIBLE);
				rowHinhChup2.setVisibility(View.VISIBLE);
				spCt.setVisibility(Spinner.VISIBLE);
			}
			catch(Exception ex){}
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,cttbSchemeList);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCt.setAdapter(spinnerArrayAdapter);
			spCt.setSelection(pos);
			// pos is 0 on first load and the saved index after a restore, so cttbId matches the
			// visible selection.
			cttbId = cttbIdList.get(pos);
			spCt.setOnItemSelectedListener(new OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					cttbId = cttbIdList.get(position);
					pos = position;
				}
				public void onNothingSelected(AdapterView<?> parent){}
			});
		}else{
			rowChupHinh2.setVisibility(View.GONE);
			rowHinhChup2.setVisibility(View.GONE);
			spCt.setVisibility(Spinner.GONE);
		}
	}
	/**
	 * Shows a blocking dialog, fetches the list off the UI thread, then closes the dialog and
	 * builds the spinner back on the UI thread.
	 */
	private class LongOperation extends AsyncTask<String, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			Model.showDialog(ChupAnhKhachHangActivity.this,"Xử lý...","Tải thông tin trưng bày",false);
		}
		@Override
		protected Void doInBackground(String... params)
		{
			loadCt();
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			Model.closeDialog();
			CreateCTTB_Spinner();
		}
	}
	public void hienthidialog(int Type)
	{
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.listviewdialog);
		dialog.setTitle("Chọn chương trình trưng bày");
		final ListView lvThongTin = (ListView)dialog.findViewById(R.id.listView1);
		ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,android.R.id.text1, cttbSchemeList);
		lvThongTin.setAdapter(adapter);
		lvThongTin.setCacheColorHint(0);
		lvThongTin.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int pos2, long arg3)
			{
				// Keeps spinner, cttbId and pos in step so the upload sends the program chosen
				// here, then opens the camera for slot 2.
				spCt.setSelection(pos2);
				cttbId = cttbIdList.get(pos2);
				pos = pos2;
				chupHinh(2);
				dialog.dismiss();
			}
		});
		Button btnBackDialog = (Button) dialog.findViewById(R.id.btnBack);
		btnBackDialog.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
