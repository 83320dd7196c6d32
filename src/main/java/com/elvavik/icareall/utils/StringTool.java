package com.elvavik.icareall.utils;

import java.net.URLEncoder;
import java.util.Map;

public class StringTool {
	private static StringTool stringTool;

	public static StringTool insteans() {
		if (stringTool == null) {
			stringTool = new StringTool();
		}
		return stringTool;
	}

	/** The map as a url-encoded form body (key=value&amp;...); a null value is sent empty. */
	public StringBuffer getRequestData(Map<String, String> params, String encode) {
		StringBuffer buffer = new StringBuffer();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (buffer.length() > 0) {
					buffer.append('&');
				}
				buffer.append(URLEncoder.encode(entry.getKey(), encode)).append('=');
				if (entry.getValue() != null) {
					buffer.append(URLEncoder.encode(entry.getValue(), encode));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;
	}
}
