package com.elvavik.icareall.view;

/** The title bar's add button. */
public interface AddListener {
	void add();
}
