package com.elvavik.icareall.at;

/**
 * Told of what a gateway's Wi-Fi module answers in AT command mode.
 */
public interface ATCommandListener {

	void onResponse(String data);

	void onEnterCMDMode(boolean result_success);

	void onSendFile(boolean result_success);

	void onResponseOfSendFile(String response);

	void onReset(boolean result_success);

	void onReload(boolean result_success);
}
