package com.zendevo.util;

/**
 * The camera module's session values: the user's id (the phone id the app has from the server)
 * and when the user last chose to ignore camera alarms.
 */
public class ValueUtil {
    public static String userId;
    public static long last_time;
}
