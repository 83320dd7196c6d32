package zuo.biao.library.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Replacement for the ZBLibrary fork's CommonUtil (no registry serves the fork): the members the
 * app calls, written from its callers.
 */
public class CommonUtil {

	/** Whether the phone is connected to a Wi-Fi network. */
	public static boolean isWifiContected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	/** Whether the GPS location source is on. */
	public static boolean checkGpsIsOpen(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
