package com.elvavik.icareall.utils;

/**
 * Told of each datagram a UDPSocket receives, on its receiving thread.
 */
public interface OnUdpReceiveListener {

	void onReceive(String data);
}
