package com.elvavik.icareall.utils;

/** Receives the text a QR-code scan read. */
public interface ScanResultListener {
	void execResult(String result);
}
