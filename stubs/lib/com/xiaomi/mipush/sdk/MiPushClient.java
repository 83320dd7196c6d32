package com.xiaomi.mipush.sdk;

import android.content.Context;

/** Stand-in for the Xiaomi push SDK (a push service); only dead code of the app calls it. */
public class MiPushClient {

	public static void registerPush(Context context, String appId, String appKey) {
	}

	public static void setAlias(Context context, String alias, String category) {
	}

	public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin,
			String category) {
	}
}
