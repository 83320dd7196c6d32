package com.zendevo.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Network checks for setting up devices.
 */
public class CommonUtil {

	public static boolean isWifiContected(Context context) {
		return zuo.biao.library.util.CommonUtil.isWifiContected(context);
	}

	/** The name of the Wi-Fi the phone is on, without the quotes Android puts around it. */
	public static String getSSID(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String ssid = wifi.getConnectionInfo().getSSID();
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** Whether a TCP connection to ip:port opens within 3 s. */
	public static boolean testSocket(String ip, int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(ip, port), 3000);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Whether the host answers within 3 s. */
	public static boolean ping(String host) {
		try {
			return InetAddress.getByName(host).isReachable(3000);
		} catch (IOException e) {
			return false;
		}
	}
}
