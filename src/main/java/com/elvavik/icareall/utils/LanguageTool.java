package com.elvavik.icareall.utils;

import android.content.Context;

/**
 * The phone's language as the id of the matching language row of the gateway settings (11
 * Chinese, 12 English, 14 Russian, 15 Spanish, 16 German, 17 French, 18 Italian, 19 Persian, 20
 * Portuguese, 201 Dutch), so that a chosen gateway language can be compared with it.
 */
public class LanguageTool {
	private final Context context;

	public LanguageTool(Context context) {
		this.context = context;
	}

	/** The settings id of the phone's language; any other language counts as English. */
	public String getLanguageEnv() {
		switch (context.getResources().getConfiguration().locale.getLanguage()) {
		case "zh":
			return "11";
		case "ru":
			return "14";
		case "es":
			return "15";
		case "de":
			return "16";
		case "fr":
			return "17";
		case "it":
			return "18";
		case "fa":
			return "19";
		case "pt":
			return "20";
		case "nl":
			return "201";
		default:
			return "12";
		}
	}
}
