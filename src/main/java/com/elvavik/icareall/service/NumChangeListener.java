package com.elvavik.icareall.service;

/** A screen that shows alarm counts: told to count them again when new alarms are stored. */
public interface NumChangeListener {
	void notifyNum();
}
