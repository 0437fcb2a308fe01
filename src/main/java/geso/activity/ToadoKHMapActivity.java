/*
 * Shows a customer's stored coordinates on a Google map and lets the user replace them with the
 * device position and send them to the server. onCreate reads the ids, the shared info object and
 * the starting lat and lon from the intent, then onMapReady pins that point. Tapping the
 * my-location button overwrites the lat and lon fields through movecameratoLatLon. The save button
 * sends whatever those fields hold at that moment through CapNhatToado and MyAsyncTask. A
 * successful reply flags MainActivity to reload its customers.
 */
package geso.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.Model;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;

import java.util.LinkedHashMap;
import java.util.Map;

public class ToadoKHMapActivity extends Activity implements OnMapReadyCallback
{
	Button btnBack;
	Button btnLuuTD;
	MainInfo info;
	public String khId = "";
	public String ddkdId = "";
	public String nppId = "";
	/**
	 * Start as the intent values and are replaced whenever movecameratoLatLon accepts a new
	 * position; the save path reads them at click time.
	 */
	public Double lat;
	public Double lon;
	GoogleMap googleMap;

	String result = "";
	private Handler uiCallbackUpdate = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			ThongBao("Thông Báo", result);
			Model.closeDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capnhattoadokhmap);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnLuuTD = (Button) findViewById(R.id.btnLuuTD);

		((MapFragment) getFragmentManager().findFragmentById(R.id.mapa)).getMapAsync(this);

		Bundle bundle = this.getIntent().getExtras();
		this.info = (MainInfo)bundle.getSerializable("info");

		this.khId = bundle.getString("khId");
		this.ddkdId = bundle.getString("ddkdId");
		this.nppId = bundle.getString("nppId");
		// getDouble returns 0.0 for a missing key, so a customer without coordinates opens at 0
		// and 0, which CapNhatToado and movecameratoLatLon both refuse.
		this.lat = bundle.getDouble("lat");
		this.lon = bundle.getDouble("lon");
		// Stored as text, e.g. 10.5 becomes "10.5"; the success callback parses these strings back
		// into info.currentKh.
		this.info.ddkd.setLat(this.lat+"");
		this.info.ddkd.setLon(this.lon+"");

		btnBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();

			}
		});
		btnLuuTD.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				CapNhatToado();
			}
		});
	}

	/**
	 * Gửi tọa độ mới của khách hàng lên máy chủ
	 */
	private void CapNhatToado()
	{


		// Both values must be strictly positive, so 0 and any negative coordinate send nothing and
		// show no message; e.g. 10.77 and 106.70 pass, while -33.9 does not.
		if  (this.lat  > 0 && this.lon > 0)
		{
			Log.d("updatelocation", "updateLocation lat: " + this.lat);
			Log.d("updatelocation", "updateLocation long: " + this.lon);
			Log.d("updatelocation", "updateLocation khid: " + this.khId);
			Log.d("updatelocation", "updateLocation ddkdid: " + ddkdId);
			Log.d("updatelocation", "updateLocation add: " + info.address);

			// LinkedHashMap keeps insertion order, so the parameters reach MyAsyncTask as lat,
			// lon, khId, ddkdId, address.
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("lat", this.lat + "");
			params.put("lon", this.lon + "");
			params.put("khId", this.khId);
			params.put("ddkdId", this.ddkdId);
			params.put("address", info.address);

			MyAsyncTask task = new MyAsyncTask(this.info, params, "KhachHang_XacDinhToaDo", true, this);

			task.setOnResultsListener(new GetResponse()
			{
				@Override
				public void getData(String ketqua, boolean kq)
				{

					Log.d("Response", "----------" + ketqua);
					// When kq is false, no dialog is shown and the reload flag is left as it was.
					if (kq)
					{


						Model.ThongBao(ToadoKHMapActivity.this, "Thông Báo", ketqua);
						// Only this exact reply text copies the coordinates into info.currentKh;
						// any other reply is still shown and still sets the reload flag.
						if (ketqua.equals("Cập nhật vị trí thành công!"))
						{
							info.currentKh.lat = Double.parseDouble(info.ddkd.getLat());
							info.currentKh.lon = Double.parseDouble(info.ddkd.getLong());

						}
						MainActivity.needToReloadKhachHang=true;

					}
				}
			});

			task.execute();
		}

	}

	/**
	 * Any exception while building or showing the dialog is swallowed, so a failure leaves no
	 * dialog and no log.
	 */
	public void ThongBao(String ttl, String msg)
	{
		try
		{
			new AlertDialog.Builder(this)

					.setIcon(0)
					.setTitle(ttl)
					.setPositiveButton("OK", null)
					.setMessage(msg)
					.create()
					.show();

		} catch (Exception ex)
		{

		}

	}

	/**
	 * Holds only the marker added by movecameratoLatLon so the next call can remove it; markers
	 * added in onMapReady are not kept.
	 */
	Marker marker =  null;

	/**
	 * Sends the same request and handles the reply as CapNhatToado, without the
	 * positive-coordinate check, and logs any exception raised while building it.
	 */
	private void updateLocation()
	{
		try
		{
			Log.d("updatelocation", "updateLocation lat: " + this.lat);
			Log.d("updatelocation", "updateLocation long: " + this.lon);
			Log.d("updatelocation", "updateLocation khid: " + this.khId);
			Log.d("updatelocation", "updateLocation ddkdid: " + ddkdId);
			Log.d("updatelocation", "updateLocation add: " + info.address);

			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("lat", this.lat + "");
			params.put("lon", this.lon + "");
			params.put("khId", this.khId);
			params.put("ddkdId", this.ddkdId);
			params.put("address", info.address);

			MyAsyncTask task = new MyAsyncTask(this.info, params, "KhachHang_XacDinhToaDo", true, this);

			task.setOnResultsListener(new GetResponse()
			{
				@Override
				public void getData(String ketqua, boolean kq)
				{

					Log.d("Response", "----------" + ketqua);
					if (kq)
					{


						Model.ThongBao(ToadoKHMapActivity.this, "Thông Báo", ketqua);
						if (ketqua.equals("Cập nhật vị trí thành công!"))
						{
							info.currentKh.lat = Double.parseDouble(info.ddkd.getLat());
							info.currentKh.lon = Double.parseDouble(info.ddkd.getLong());

						}
						MainActivity.needToReloadKhachHang=true;
					}
				}
			});

			task.execute();
		} catch (Exception e)
		{
			Log.d("update location", "Xảy ra lỗi khi cập nhật vị trí! :" + e.getMessage());
		}
	}

	@Override
	public void onMapReady(GoogleMap gmap)
	{
		googleMap = gmap;
		googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
		{
			@Override
			public void onMapLoaded()
			{
				Model.closeDialog();
			}
		});

		//get khách hàng đang làm việc
			LatLng pinLocationOne = new LatLng(lat, lon);

			MarkerOptions mker = new MarkerOptions();
			mker.position(pinLocationOne);
			mker.title("Vui lòng kiểm tra tọa độ hiển thị với vị trí khách hàng thực tế");
			mker.snippet("Nếu chưa chính xác vui lòng di chuyển để cập nhật vị trí mới");
			mker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pinman));
			googleMap.addMarker(mker);
		// Zoom 10 shows a wide area around the stored point; movecameratoLatLon uses 18 for a
		// close view.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pinLocationOne, 10));


		googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
		{
			@Override
			public void onMapLoaded()
			{
				Model.closeDialog();
			}
		});

		googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener()
		{
			@Override
			public boolean onMyLocationButtonClick()
			{
				try
				{
					// getMyLocation returns null when no fix is available, and the resulting
					// exception falls into the catch, which tries the last known location instead.
					Location l = googleMap.getMyLocation();

					lat = l.getLatitude();
					lon = l.getLongitude();
					movecameratoLatLon(lat, lon);
				}
				catch (Exception e)
				{

					try
					{
						if ( ActivityCompat.checkSelfPermission(ToadoKHMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED  ||  ActivityCompat.checkSelfPermission(ToadoKHMapActivity.this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
						{
							LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
							// With false, getBestProvider may name a disabled provider, and
							// getLastKnownLocation can return null; either case ends in the inner
							// catch with lat and lon unchanged.
							String provider = locationManager.getBestProvider(new Criteria(), false);
							Location location = locationManager.getLastKnownLocation(provider);

							lat = location.getLatitude();
							lon = location.getLongitude();
							movecameratoLatLon(lat, lon);
						}
					} catch (Exception ex)
					{
						ex.printStackTrace();
					}
					e.printStackTrace();
				}


				// Returning false lets the map also run its default move to the device location.
				return false;
			}
		});

		gmap.setMapType(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB ? GoogleMap.MAP_TYPE_NORMAL : GoogleMap.MAP_TYPE_NORMAL);
		gmap.getUiSettings().setZoomControlsEnabled(true);

		// Without a location permission the my-location button is never enabled, so lat and lon
		// cannot be changed on this screen.
		if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED  ||  ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			gmap.setMyLocationEnabled(true);

			//get khách hàng đang làm việc
			pinLocationOne = new LatLng(lat, lon);

			// A second marker at the same point, with a shorter title, is not stored in marker
			// either.
			mker = new MarkerOptions();
			mker.position(pinLocationOne);
			mker.title("Vui lòng kiểm tra tọa độ");
			mker.snippet("Nếu chưa chính xác vui lòng di chuyển để cập nhật vị trí mới");
			mker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pinman));
			googleMap.addMarker(mker);
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pinLocationOne, 10));

			return;
		}

	}

	private void movecameratoLatLon(double lat, double lon)
	{

		// Zero on either axis counts as no coordinates: 10.8 and 106.6 replace the fields and move
		// the pin, while a latitude of 0.0 only shows the message.
		if (lat != 0 && lon != 0){
			this.lat = lat;
			this.lon = lon;

			LatLng pinLocationOne = new LatLng(lat, lon);

			MarkerOptions mker = new MarkerOptions();
			mker.position(pinLocationOne);
			mker.title("Vui lòng kiểm tra tọa độ hiển thị với vị trí khách hàng thực tế");
			mker.snippet("Nếu chưa chính xác vui lòng di chuyển để cập nhật vị trí mới");
			mker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pinman));

			// Removing the previous tracked marker keeps a single movable pin across repeated
			// taps.
			if (marker != null)
				marker.remove();
			marker = googleMap.addMarker(mker);

			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pinLocationOne, 18));
		}else		Model.ThongBao(this,"Thông báo","Khách hàng này chưa có tọa độ!");
	}

}
