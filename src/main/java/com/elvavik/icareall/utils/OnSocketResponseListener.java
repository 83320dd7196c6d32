package com.elvavik.icareall.utils;

/**
 * Told of the reply to a SocketManager request: its request code, the reply text, and the
 * exception when the exchange failed (then the text is null).
 */
public interface OnSocketResponseListener {

	void onSocketResponse(int responseCode, String responseMsg, Exception exception);
}
