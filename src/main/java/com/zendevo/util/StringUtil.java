package com.zendevo.util;

import java.util.regex.Pattern;

/** The camera module's text checks, beside the library's. */
public class StringUtil extends zuo.biao.library.util.StringUtil {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** The text, "" for none. */
    public static String get(String s) {
        return s == null ? "" : s;
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    /** True when the text is no camera account: 1 to 20 letters, digits or _. */
    public static boolean checkAccount(String s) {
        return s == null || !s.matches("\\w{1,20}");
    }

    /** True when the text is no camera password: 6 to 12 letters and digits. */
    public static boolean checkPassword(String s) {
        return s == null || !s.matches("[A-Za-z0-9]{6,12}");
    }
}
