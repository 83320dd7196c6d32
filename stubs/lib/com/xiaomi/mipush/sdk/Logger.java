package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

/** Stand-in for the Xiaomi push SDK's log hook (a push service). */
public class Logger {

	public static void setLogger(Context context, LoggerInterface logger) {
	}
}
