package com.elvavik.icareall.at;

import com.elvavik.icareall.utils.UDPSocket;

/**
 * UDP unicast to a gateway's Wi-Fi module (port 48899), opened before use.
 */
public class UdpUnicast extends UDPSocket {

	public void open() {
		startUDPSocket();
	}
}
