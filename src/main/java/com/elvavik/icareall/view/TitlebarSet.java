/*
 * Adds a settings button after back, title and add, since button() appends it last;
 * setSettingsListener routes its taps to SettingsListener.settings().
 */
package com.elvavik.icareall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.elvavik.icareall.R;

/** A title bar with a settings button. */
public class TitlebarSet extends Titlebar {
	private final Button settings;

	public TitlebarSet(Context context, AttributeSet attrs) {
		super(context, attrs);
		settings = button(R.string.titlebar_settings);
		settings.setId(R.id.titlebar_settings);
	}

	public void setSettingsListener(final SettingsListener listener) {
		settings.setOnClickListener(v -> listener.settings());
	}
}
