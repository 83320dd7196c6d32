package com.elvavik.icareall.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkCheck {
	private final ConnectivityManager manager;

	public NetworkCheck(Context context) {
		manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** True while the phone is connected through Wi-Fi. */
	public boolean isWiFiActive() {
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** True while the phone has a connected network of any kind. */
	public boolean checkNet(Context context) {
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
