package com.elvavik.icareall.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's Wi-Fi: the networks it sees and has saved, the current connection, and joining a
 * network.
 */
public class WifiAdmin {
	private final WifiManager wifiManager;

	public WifiAdmin(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public List<WifiConfiguration> getConfiguratedList() {
		return wifiManager.getConfiguredNetworks();
	}

	public List<ScanResult> getScanResultList() {
		return wifiManager.getScanResults();
	}

	public WifiInfo getCurrentWifiInfo() {
		return wifiManager.getConnectionInfo();
	}

	/** The quoted SSID of the saved network with this id, or "" when none has it. */
	public String getSSID(int networkId) {
		for (WifiConfiguration config : getConfiguratedList()) {
			if (config.networkId == networkId) {
				return config.SSID;
			}
		}
		return "";
	}

	public void connectWifi(int networkId) {
		wifiManager.enableNetwork(networkId, true);
	}

	public void addNetwork(WifiConfiguration config) {
		connectWifi(wifiManager.addNetwork(config));
	}

	/** An open network of this name, as the gateway's hotspot is. */
	public WifiConfiguration CreateWifiInfo(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		return config;
	}
}
