package com.elvavik.icareall.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.Locale;

public class MACTools {
	private static final String HIDDEN_MAC = "020000000000";

	/**
	 * The phone's id as 12 upper-case hex digits: the Wi-Fi MAC where the system gives it, else
	 * (Android hides it from apps since 6.0) one made from the ANDROID_ID, stable for the device.
	 */
	public static String getMacAddress(Context ctx) {
		String mac = null;
		try {
			WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				mac = info.getMacAddress().replace(":", "").toUpperCase(Locale.US);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mac == null || mac.length() != 12 || HIDDEN_MAC.equals(mac)) {
			String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			mac = MD5Util.MD5Encode(String.valueOf(id), "utf-8").substring(0, 12).toUpperCase(Locale.US);
		}
		return mac;
	}
}
