package com.elvavik.icareall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.elvavik.icareall.R;

/** A title bar with a clear button, for a screen whose rows can all be cleared at once. */
public class TitlebarDel extends Titlebar {
	private final Button clear;

	public TitlebarDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		clear = button(R.string.titlebar_clear);
		clear.setId(R.id.titlebar_clear);
	}

	public void setClearListener(final ClearListener listener) {
		clear.setOnClickListener(v -> listener.clear());
	}
}
