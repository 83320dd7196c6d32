/*
 * Formats a relative humidity value for display: a localized label, then the number, then a
 * percent sign.
 */
package com.elvavik.icareall.utils;

import android.content.Context;

import com.elvavik.icareall.R;

public class HumidityAnalyze {
	private final Context context;

	public HumidityAnalyze(Context context) {
		this.context = context;
	}

	/** The gateway's relative humidity ("45" or "45.0") as the text shown: "Humidity: 45%". */
	public String getHumidity(String value) {
		// value must be non-null. Surrounding spaces are trimmed before the suffix check.
		String number = value.trim();
		// Drops only a trailing ".0": "45.0" becomes "45", but "45.5" is kept as it is.
		if (number.endsWith(".0")) {
			number = number.substring(0, number.length() - 2);
		}
		return context.getString(R.string.ActivityDevices_humidity) + number + "%";
	}
}
