/*
 * Shows a map with two markers, the representative's position with a custom pin and the customer's
 * position. Both positions are parsed from "lat,lon" text extras in onCreate, before the map is
 * requested. When the map is ready, onMapReady places the markers and centres the camera on the
 * representative at zoom level 16.
 */
package geso.activity;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import geso.best.pdaichnhannew.R;

/** The representative's and the current customer's positions; extras vitricuaDdkd and vitricuaKh are "lat,lon". */
public class viewmap extends Activity implements OnMapReadyCallback
{
	LatLng vitriDdkd, vitriKh;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewmap);
		// Both positions must be parsed before getMapAsync, because onMapReady reads these fields.
		vitriDdkd = toLatLng(getIntent().getStringExtra("vitricuaDdkd"));
		vitriKh = toLatLng(getIntent().getStringExtra("vitricuaKh"));
		((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
	}

	private static LatLng toLatLng(String latLon)
	{
		// Example: "10.77,106.70" splits into LatLng(10.77, 106.70). A missing extra, or text with
		// no comma, throws here inside onCreate, and anything after the second comma is ignored.
		String[] s = latLon.split(",");
		return new LatLng(Double.parseDouble(s[0]), Double.parseDouble(s[1]));
	}

	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		googleMap.addMarker(new MarkerOptions().position(vitriDdkd).title("Vị trí của bạn")
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pinman)));
		googleMap.addMarker(new MarkerOptions().position(vitriKh).title("Vị trí khách hàng"));
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(vitriDdkd, 16));
	}
}
