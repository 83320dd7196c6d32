package com.elvavik.icareall.utils;

/** Receives the phone's position, as text. */
public interface locationListener {
	void local(String latitude, String longtitude);
}
