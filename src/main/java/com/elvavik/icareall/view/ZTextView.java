package com.elvavik.icareall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A one-line text that scrolls by (marquee) without needing the focus. */
public class ZTextView extends TextView {

	public ZTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
