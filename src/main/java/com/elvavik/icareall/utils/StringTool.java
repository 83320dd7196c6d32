package com.elvavik.icareall.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvavik.icareall.ConfigActivity;
import com.elvavik.icareall.NewConfigActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class StringTool {
	private static StringTool stringTool;

	public static StringTool insteans() {
		if (stringTool == null) {
			stringTool = new StringTool();
		}
		return stringTool;
	}

	/** The map as a url-encoded form body (key=value&amp;...); a null value is sent empty. */
	public StringBuffer getRequestData(Map<String, String> params, String encode) {
		StringBuffer buffer = new StringBuffer();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (buffer.length() > 0) {
					buffer.append('&');
				}
				buffer.append(URLEncoder.encode(entry.getKey(), encode)).append('=');
				if (entry.getValue() != null) {
					buffer.append(URLEncoder.encode(entry.getValue(), encode));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/** Today's date, "yyyy-MM-dd". */
	public static String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** The name of the Wi-Fi the phone is on, without the quotes Android puts around it. */
	public static String getSSID(Context ctx) {
		return com.zendevo.util.CommonUtil.getSSID(ctx);
	}

	/** The app's version code; 0 when it can't be read. */
	public static int getVersionCode(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Opens the settings screen that fits the gateway's hardware version: the server-driven one
	 * (NewConfigActivity) for a 20-character version of 170103 or later, the file-based one
	 * (ConfigActivity) for older gateways, so that every version band of either screen is one it
	 * gets.
	 */
	public void goToSettingsByGwVersion(Activity activity, String gwVersion) {
		boolean isNew = gwVersion != null && gwVersion.matches(".{14}\\d{6}") && Long.parseLong(gwVersion.substring(14)) >= 170103L;
		activity.startActivity(new Intent(activity, isNew ? NewConfigActivity.class : ConfigActivity.class).putExtra("gwVersion", gwVersion));
	}
}
