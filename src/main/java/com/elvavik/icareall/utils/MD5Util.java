package com.elvavik.icareall.utils;

import java.security.MessageDigest;

public class MD5Util {

	/** The MD5 of the text in the given charset, as 32 lower-case hex digits. */
	public static String MD5Encode(String origin, String charsetname) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(origin.getBytes(charsetname));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
