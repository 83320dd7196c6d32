package com.elvavik.icareall.utils;

/** Told when a video upload has finished. */
public interface VideoRollBack {
	void complet();
}
