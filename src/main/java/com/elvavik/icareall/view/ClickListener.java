package com.elvavik.icareall.view;

/** The title bar's back button. */
public interface ClickListener {
	void close();
}
