/*
 * Gives the main-screen action tests a GPS position and a way to find a showing dialog by one of
 * its views. Before every test it clears the static location state that LoginActivity,
 * BackgroundService and MainInfo keep between tests. After that, the next login starts without a
 * position until a test calls fix. fix needs a login first, because it feeds the fix through
 * LoginActivity's LocationManager.
 */
package geso.actions;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import geso.AppTest;
import geso.activity.LoginActivity;
import geso.info.MainInfo;
import geso.my_service.BackgroundService;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/** Positions and dialogs for the main screen's actions. */
public abstract class ActionsTest extends AppTest {
	@Before
	public void noFix() {
		// Statics outlive a test: the next login registers its listeners afresh.
		LoginActivity.locationManager = null;
		LoginActivity.gpsLocation = null;
		LoginActivity.networkLocation = null;
		BackgroundService.mLastLocation = null;
		// Cleared so that every test starts with this flag false.
		MainInfo.DATRALOICAUHOI = false;
	}

	/** Gives the device a GPS fix through the listeners LoginActivity registered. */
	protected static void fix(double lat, double lon) {
		LocationManager lm = LoginActivity.locationManager;
		// The provider is switched on before the fix is simulated, so listeners registered for GPS
		// get the location.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// The wall time and the elapsed-realtime stamp are both set to now, so the fix looks
		// current.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
		settle();
	}

	/** The showing dialog that holds the view id. */
	protected static AlertDialog dialogWith(int id) {
		// A one-slot array lets the polled lambda hand back the dialog it finds.
		AlertDialog[] d = new AlertDialog[1];
		until(() -> {
			// Dialogs that are no longer showing are skipped. If several showing dialogs hold the
			// id, the last one found wins.
			for (Dialog x : ShadowDialog.getShownDialogs())
				if (x.isShowing() && x.findViewById(id) != null)
					d[0] = (AlertDialog) x;
			return d[0] != null;
		});
		return d[0];
	}
}
