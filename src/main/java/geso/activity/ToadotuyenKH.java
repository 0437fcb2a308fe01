/*
 * Shows a map of the user's position and, for a chosen sales route, a marker for each customer on
 * it. onCreate reads info and coordinates from the intent, starts the map loading and requests the
 * route list; VeTBH fills the spinner from that response. Picking a route calls
 * TaiThongTinKhachHang_TheoTuyen, whose response replaces the static khList and redraws the map
 * through TaiToadoKhachHang. TaiToadoKhachHang draws on the googleMap that onMapReady stores. The
 * static fields khList, tbhPos, tbhId and dangXuLy are shared by every instance of the screen.
 */
package geso.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.KhachHang;
import geso.model.Model;
import geso.model.Tuyenbanhang;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ToadotuyenKH extends FragmentActivity implements OnMapReadyCallback{
	/**
	 * Static, so it outlives the activity; each customer response replaces it as a whole.
	 */
	public static List<KhachHang> khList = new ArrayList<KhachHang>();	
	/**
	 * Spinner position of the most recent route selection.
	 */
	public static int tbhPos = -1;
	/**
	 * Route id that VeTBH preselects when non-empty. VeTBH clears it, and a spinner selection sets
	 * it again.
	 */
	public static String tbhId = "";
	/**
	 * Set true when a server request starts and false once the customer response finishes.
	 */
	public static boolean dangXuLy = false;		
	/**
	 * Read from the intent with Bundle.getDouble, which gives 0.0 for a missing key.
	 */
	public Double lat, lon;
	public boolean isReset = false;
	MainInfo info;
	/**
	 * Replaced by the parsed result each time the route response arrives.
	 */
	public List<Tuyenbanhang> tbhList = new ArrayList<Tuyenbanhang>();
	Button btnBack , btnRemoveSanPham = null;	
	List<String> tbhArr = null;
	boolean flag = false;
	ArrayAdapter tbhAA = null;
	public String khId = "", ddkdId = "", nppId = "";
	ArrayList<LatLng> points;
	GoogleMap googleMap;
	Spinner tuyenbanhangSpinner = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toadokh);				
		if (tbhArr == null) {
			tbhArr = new ArrayList<String>();
		}
		Bundle bundle = this.getIntent().getExtras();
		// The coordinates are also copied onto info.ddkd as strings, so the same info object
		// carries them.
		info = (MainInfo)bundle.getSerializable("info");
		lat = bundle.getDouble("lat");
		lon = bundle.getDouble("lon");
		info.ddkd.setLat(lat+"");
		info.ddkd.setLon(lon+"");
		tuyenbanhangSpinner = (Spinner) findViewById(R.id.spinnerTbh);
		points = new ArrayList<LatLng>();


		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish(); 
			}			
		});

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// onMapReady runs later, once the map is available; the route request below starts without
		// waiting for it.
		mapFragment.getMapAsync(this);

		ToadotuyenKH.this.TaiThongTinKhachHang();
	}

	private void TaiThongTinKhachHang()
	{
		dangXuLy = true;
		// LinkedHashMap keeps the parameters in the order they are put.
		Map<String, Object> rawParams = new LinkedHashMap<String, Object>();
		rawParams.put("ddkdId", this.info.ddkdId);
		rawParams.put("nppId", this.info.nppId);
		MyAsyncTask task = new MyAsyncTask(this.info, rawParams, "getTuyenBanHangList", true, this);
		task.setOnResultsListener(new GetResponse() {

			@Override
			public void getData(String response, boolean isDone) {
				try {

					Log.d("Response", "----------"+response);
					// Callbacks with isDone false are ignored, so only the final response is
					// parsed.
					if (isDone){
						tbhList = null;
						tbhList = Tuyenbanhang.getAll(response); 
						Log.d("Tuyenbanhang", "getAll: tbhId = " + tbhList.size()); 

						// An empty route list shows an alert instead of filling the spinner.
						if (tbhList != null && tbhList.size() > 0){
							VeTBH();
						}	
						else{
							Model.ThongBao(ToadotuyenKH.this, "Thông Báo", "Không thể tải thông tin tuyến bán hàng, vui lòng thoát ra đăng nhập lại để khôi phục tuyến");				
						}
					}

				} catch (Exception e) {
				}
			}
		});
		task.execute();
	}	

	private void load(String kItem)
	{
		// Only a blank kItem reloads; tbhList is cleared first so getAll fills it from empty.
		if (kItem.trim().length() <= 0)
		{
			this.tbhList.clear();
			Tuyenbanhang.getAll(this.info, this.tbhList);
		}			
	}



	/**
	 * Rebuilds the spinner's name list and picks the start index. With no remembered tbhId, the
	 * last route whose getCurrent is "1" wins; otherwise the last route whose id equals tbhId. For
	 * example, flags "0","1","0" give start 1. If nothing matches, start stays 0.
	 */
	public void VeTBH()
	{		
		int start = 0;
		this.tbhArr.clear();
		if (this.tbhId == null  || tbhId.length() <= 0){
			for (int i = 0; i < this.tbhList.size(); i++ )
			{
				tbhArr.add(this.tbhList.get(i).getTen());				
				if (tbhList.get(i).getCurrent().equals("1")){
					start = i;
				}
			}
		}
		else{
			for (int i = 0; i < this.tbhList.size(); i++ )
			{
				tbhArr.add(this.tbhList.get(i).getTen());				
				if (tbhList.get(i).getId().equals(tbhId)){
					start = i;
				}
			}
		}
		// Clearing it here means a later call falls back to the getCurrent flag unless a new
		// selection sets the id.
		this.tbhId = "";
		if (tbhAA == null){
			CustomSpinnerAdapter tbhAA = new CustomSpinnerAdapter(this, this.tbhArr);

			this.tuyenbanhangSpinner.setAdapter(tbhAA);

			tuyenbanhangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					// The position indexes tbhList directly, because tbhArr was built in the same
					// order.
					tbhPos = position;

					tbhId = tbhList.get(position).getId();

					ToadotuyenKH.this.TaiThongTinKhachHang_TheoTuyen(tbhId);
				}

				public void onNothingSelected(AdapterView<?> parent) {}
			});
		}
		else{
			tbhAA.notifyDataSetChanged();
			tuyenbanhangSpinner.setAdapter(tbhAA);
		}
		// Passing false selects the start index without animation.
		tuyenbanhangSpinner.setSelection(start, false);
	}


	/**
	 * Same request pattern as the route load, with tbhId added so the server returns that route's
	 * customers.
	 */
	private void TaiThongTinKhachHang_TheoTuyen(String tbhId)
	{
		dangXuLy = true;
		Map<String, Object> rawParams = new LinkedHashMap<String, Object>();
		rawParams.put("ddkdId", this.info.ddkdId);
		rawParams.put("tbhId", tbhId);
		rawParams.put("nppId", this.info.nppId);
		MyAsyncTask task = new MyAsyncTask(this.info, rawParams, "getKhachHangList", true, this);
		task.setOnResultsListener(new GetResponse() {

			@Override
			public void getData(String response, boolean isDone) {
				try {
					Log.d("Response", "----------"+response);
					if (isDone){
						khList = KhachHang.getKhList(response);
						if (khList != null && khList.size() > 0){
							TaiToadoKhachHang();
						}	
						else{
							Model.ThongBao(ToadotuyenKH.this, "Thông Báo", "Không thể tải thông tin khách hàng, vui lòng liên hệ với admin để khắc phục sự cố này");				
						}	
						// Reset only inside the isDone branch, after the map is drawn or the alert
						// is shown.
						dangXuLy = false;
					}

				} catch (Exception e) {
				}
			}
		});
		task.execute();	
	} 

	
	private void load_kh_tbh(String tbhId)
	{
		// Fills khList only when info.runOnline is true; otherwise the list is left as it was.
		if (this.info.runOnline)
			KhachHang.getKhList(this.info, tbhId, this.khList);
	}
	
	/**
	 * Closes the progress dialog, then draws the customers or shows an alert, and resets dangXuLy
	 * last.
	 */
	private Handler uiLocKhCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{			
			Model.closeDialog();
			if (khList != null && khList.size() > 0)
				TaiToadoKhachHang();
			else {
				Model.ThongBao(ToadotuyenKH.this, "Thông Báo", "Không thể tải thông tin khách hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
			}
			dangXuLy = false;
		}
	};
	
	/**
	 * Resets dangXuLy before redrawing the spinner, unlike the customer handler.
	 */
	private Handler uiCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{			
			Model.closeDialog();
			dangXuLy = false;
			if (tbhList != null && tbhList.size() > 0)
				VeTBH();
			else {
				try {
					Model.ThongBao(ToadotuyenKH.this, "Thông Báo", "Không thể tải thông tin tuyến bán hàng, vui lòng thoát ra đăng nhập lại để khôi phục tuyến");				
				} catch (Exception e) {
				}				
			}
		}
	};
	
	/**
	 * Holds the caller's list by reference, so clearing and refilling tbhArr, then
	 * notifyDataSetChanged, changes what it shows. Item ids are just positions.
	 */
	public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
		  private final Context activity;
		  private List<String> asr;

		  public CustomSpinnerAdapter(Context context, List<String> asr) {
		    this.asr = asr;
		    activity = context;
		  }

		  public int getCount()
		  {
		    return asr.size();
		  }

		  public Object getItem(int i)
		  {
		    return asr.get(i);
		  }

		  public long getItemId(int i)
		  {
		    return (long)i;
		  }
		  
		  @Override
		  public View getDropDownView(int position, View convertView, ViewGroup parent) {
		        TextView txt = new TextView(ToadotuyenKH.this);
		        txt.setPadding(16, 16, 16, 16);
		        txt.setTextSize(18);
		        txt.setGravity(Gravity.CENTER_VERTICAL);		        
		        txt.setText(this.asr.get(position));
		        txt.setTextColor(Color.parseColor("#000000"));
		        return txt;
		  }
		  
		  /**
		   * The closed spinner shows centred text with the ic_down drawable at its right end.
		   */
		  public View getView(int i, View view, ViewGroup viewgroup) {
		    TextView txt = new TextView(ToadotuyenKH.this);
		    txt.setGravity(Gravity.CENTER);
		    txt.setPadding(16, 16, 16, 16);
		    txt.setTextSize(16);
		    txt.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_down, 0);
		    txt.setText(asr.get(i));
		    txt.setTextColor(Color.parseColor("#000000"));
		    return txt;
		  }
		}

	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		
		// Without either location permission, the method returns before the location layer, marker
		// and camera are set.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		googleMap.setMyLocationEnabled(true);

		// The pin marks the intent coordinates, at zoom 10.
		LatLng newLatlng = new LatLng(lat, lon);
		MarkerOptions mk = new MarkerOptions();
		mk.position(newLatlng);
		mk.title("Vui lòng kiểm tra tọa độ");
		mk.snippet("Nếu chưa chính xác vui lòng di chuyển để cập nhật vị trí mới");
		mk.icon(BitmapDescriptorFactory.fromResource(R.drawable.pinman));
		googleMap.addMarker(mk);

		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newLatlng, 10));
	}

	private void TaiToadoKhachHang(){
		// Clearing removes every marker, including the pin added in onMapReady.
		googleMap.clear();
		// This call uses the same location permission check as onMapReady.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			googleMap.setMyLocationEnabled(true);
		}

		LatLng myLctn = new LatLng(lat, lon);
		MarkerOptions myMarker = new MarkerOptions();
		myMarker.position(myLctn);
		myMarker.title("Vị trí của tôi");
		googleMap.addMarker(myMarker);
		// The camera jumps to the user's position first, then animates to zoom 15.
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(myLctn));
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
		// Index 0 is the "Chọn khách hàng" placeholder that getKhList puts first.
		for(int i = 1; i < khList.size(); i++){
			KhachHang kh = khList.get(i);
			double slati = kh.lat;
			double slongi = kh.lon;
			// The marker title is the getDiachi value, not the customer id.
			String tenkh = kh.getDiachi();
			drawMarker(new LatLng(slati, slongi), tenkh );
		}
	}

	/**
	 * Adds a marker with the default icon; it needs googleMap to be set already.
	 */
	private void drawMarker(LatLng point, String title){
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(point);
		markerOptions.title(title);
		googleMap.addMarker(markerOptions);
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
		super.onPointerCaptureChanged(hasCapture);
	}
}
