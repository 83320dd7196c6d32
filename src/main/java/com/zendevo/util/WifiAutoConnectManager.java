package com.zendevo.util;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Joins a Wi-Fi network by its name and password (an open network when the password is empty).
 */
public class WifiAutoConnectManager {
	private final WifiManager wifiManager;

	private WifiAutoConnectManager(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	public static WifiAutoConnectManager newInstance(WifiManager wifiManager) {
		return new WifiAutoConnectManager(wifiManager);
	}

	public void addNetWork(String ssid, String password) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (password == null || password.isEmpty()) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + password + "\"";
		}
		wifiManager.enableNetwork(wifiManager.addNetwork(config), true);
	}
}
