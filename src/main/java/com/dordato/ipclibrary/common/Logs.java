package com.dordato.ipclibrary.common;

import android.util.Log;

/** The camera layer's log. */
public class Logs {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
