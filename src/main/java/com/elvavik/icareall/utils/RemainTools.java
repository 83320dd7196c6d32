package com.elvavik.icareall.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class RemainTools {

	/** A toast from any thread; duration as Toast's (0 short, 1 long). */
	public static void showToast(final Context ctx, final String text, final int duration) {
		new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(ctx, text, duration).show());
	}
}
