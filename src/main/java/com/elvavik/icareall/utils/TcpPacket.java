package com.elvavik.icareall.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The set-up packets the phone sends a gateway on TCP port 25000, each the ASCII text
 * "command,gateway MAC,value" with the value's UTF-8 bytes in upper-case hex: 001 gives the
 * gateway its server address, 002 the phone number it reports to, 003 asks whether it runs the
 * new firmware, 004 ends its set-up mode. The gateway answers 001 and 002 with "000DD", 003 and
 * 004 with "000OK".
 */
public class TcpPacket {
	private final String mac;
	private final String value;

	public TcpPacket(Context context, String mac, String value) {
		this.mac = mac;
		this.value = value;
	}

	public ByteArrayOutputStream getHexIPBytes() {
		return packet("001");
	}

	public ByteArrayOutputStream getHexPhoneBytes() {
		return packet("002");
	}

	public ByteArrayOutputStream getHexIsNewBytes() {
		return packet("003");
	}

	public ByteArrayOutputStream getHexExitBytes() {
		return packet("004");
	}

	private ByteArrayOutputStream packet(String command) {
		StringBuilder text = new StringBuilder(command).append(',').append(mac).append(',');
		for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
			text.append(String.format("%02X", b));
		}
		byte[] bytes = text.toString().getBytes(StandardCharsets.US_ASCII);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(bytes, 0, bytes.length);
		return out;
	}
}
