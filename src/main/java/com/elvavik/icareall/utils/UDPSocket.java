package com.elvavik.icareall.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.elvavik.icareall.Zksmart;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * UDP with a gateway during its set-up. Messages go to ip:port, by default to the gateway's own
 * hotspot address (the phone's Wi-Fi DHCP gateway) on port 48899; each reply reaches the listener
 * on the receiving thread. Sending happens off the calling thread.
 */
public class UDPSocket {
	private String ip;
	private int port = 48899;
	private DatagramSocket socket;
	private OnUdpReceiveListener listener;

	public void setListener(OnUdpReceiveListener listener) {
		this.listener = listener;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void startUDPSocket() {
		try {
			socket = new DatagramSocket();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		final DatagramSocket receiving = socket;
		new Thread(() -> {
			byte[] buffer = new byte[1024];
			while (!receiving.isClosed()) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					receiving.receive(packet);
				} catch (IOException e) {
					break;
				}
				if (listener != null) {
					listener.onReceive(new String(packet.getData(), 0, packet.getLength()));
				}
			}
		}).start();
	}

	public void stopUDPSocket() {
		if (socket != null) {
			socket.close();
		}
	}

	public void sendMessage(final String message) {
		final DatagramSocket sending = socket;
		new Thread(() -> {
			try {
				byte[] data = message.getBytes();
				sending.send(new DatagramPacket(data, data.length, target(), port));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}

	private InetAddress target() throws IOException {
		if (ip != null) {
			return InetAddress.getByName(ip);
		}
		WifiManager wifi = (WifiManager) Zksmart.zksmart.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int gateway = wifi.getDhcpInfo().gateway;
		return InetAddress.getByAddress(new byte[] {(byte) gateway, (byte) (gateway >> 8),
				(byte) (gateway >> 16), (byte) (gateway >> 24)});
	}
}
