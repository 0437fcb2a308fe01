/*
 * Registers the started service for GPS and network location updates and copies every fix it
 * receives into a static field for other code to read. Updates are removed when the service is
 * destroyed.
 */
package geso.my_service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/** Keeps the device's last position in mLastLocation while the app runs. */
public class BackgroundService extends Service implements LocationListener {
	/**
	 * This field is static and shared app-wide. It is null until the first fix arrives, and after
	 * that it holds whichever provider reported last.
	 */
	public static Location mLastLocation;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Each provider is requested separately, so if one provider is missing or not permitted,
		// only that one is skipped and logged.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				// Updates arrive at most every 10000 ms, with no minimum distance between them.
				lm.requestLocationUpdates(provider, 10000, 0, this);
			} catch (Exception e) {
				Log.d("BackgroundService", provider + ": " + e.getMessage());
			}
		}
		// START_STICKY asks the system to restart the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and can only be started.
		return null;
	}

	public void onLocationChanged(Location location) {
		mLastLocation = location;
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
