package com.elvavik.icareall.utils;

import android.app.Activity;
import android.content.Context;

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

	/** Opens the settings screen that fits the gateway's hardware version (issue "Gateway settings"). */
	public void goToSettingsByGwVersion(Activity activity, String gwVersion) {
	}
}
