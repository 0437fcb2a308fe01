/*
 * Reads the active network from ConnectivityManager without opening any connection.
 */
package geso.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells whether the device has a network; it sends nothing, so the UI thread may call it. */
public class ConnectUtils {
	public boolean hasActiveInternetConnection(Context context) {
		NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// With no active network the info is null, and the result is false.
		return ni != null && ni.isConnected();
	}
}
