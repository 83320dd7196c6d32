package zuo.biao.library.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Replacement for the ZBLibrary fork's DataKeeper (no registry serves the fork): values kept by
 * key in the app's preferences. The library's application base initialises it at start.
 */
public class DataKeeper {
	private static SharedPreferences preferences;

	public static void init(Context context) {
		preferences = context.getSharedPreferences("DataKeeper", Context.MODE_PRIVATE);
	}

	public static void saveData(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	/** The value saved under the key, or "" when none was. */
	public static String getData(String key) {
		return preferences.getString(key, "");
	}
}
