package com.elvavik.icareall.utils;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One request and reply over TCP on a worker thread: connects, sends the bytes, reads one reply
 * within the time-out and hands it to the listener with the request's code.
 */
public class SocketManager {

	public void runCmd(final String ip, final int port, final byte[] data, final int requestCode,
			final int timeout, final OnSocketResponseListener listener) {
		new Thread(() -> {
			String reply;
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress(ip, port), timeout);
				socket.setSoTimeout(timeout);
				socket.getOutputStream().write(data);
				InputStream in = socket.getInputStream();
				byte[] buffer = new byte[1024];
				int length = in.read(buffer);
				reply = new String(buffer, 0, Math.max(length, 0));
			} catch (Exception e) {
				listener.onSocketResponse(requestCode, null, e);
				return;
			}
			listener.onSocketResponse(requestCode, reply, null);
		}).start();
	}
}
