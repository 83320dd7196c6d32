package com.elvavik.icareall.view;

/** The clear button of a title bar was pressed. */
public interface ClearListener {
	void clear();
}
