package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Replacement for Android_CN_OAID's DeviceIdentifier (served from no registry here): the ANDROID_ID
 * from Settings.Secure, a pseudo id made from Build fields, and an OAID, which only phones with a
 * vendor's advertising-id service have: here always "".
 */
public final class DeviceIdentifier {
	private static Application application;

	private DeviceIdentifier() {
	}

	public static void register(Application app) {
		application = app;
	}

	public static String getAndroidID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** A stable id made from the device's build fields. */
	public static String getPseudoID() {
		String fields = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
				+ Build.MODEL + Build.PRODUCT;
		return Long.toHexString(fields.hashCode() & 0xffffffffL) + Long.toHexString(fields.length());
	}

	public static String getOAID(Context context) {
		return "";
	}
}
