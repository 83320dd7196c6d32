package zuo.biao.library.util;

import android.widget.TextView;

/** Stand-in for ZBLibrary (a library no registry serves; written from the app's calls): text helpers. */
public class StringUtil {
    /** The view's text as it is, "" for none. */
    public static String get(TextView tv) {
        return tv == null || tv.getText() == null ? "" : tv.getText().toString();
    }

    /** Whether the text is null or blank. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
