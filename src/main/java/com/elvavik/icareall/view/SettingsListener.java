package com.elvavik.icareall.view;

/** The title bar's settings button. */
public interface SettingsListener {
	void settings();
}
