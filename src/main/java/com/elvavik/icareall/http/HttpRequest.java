/*
 * Makes one HTTP request on a new thread when connect is called, and calls the listener on that
 * thread, not the UI thread. The setters for method, body and time-out must be called before
 * connect. The reply is read from the input stream for statuses below 400 and from the error
 * stream otherwise, so error bodies also reach the listener.
 */
package com.elvavik.icareall.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request made on a worker thread. The reply goes to the listener given at construction
 * as (status, body, type); a request that can't be made reports status -1 and no body.
 */
public class HttpRequest implements Runnable {
	private final String url;
	private final HttpResponseListener listener;
	private final int type;
	private String method = "GET";
	private String postData;
	private int time = 10;

	public HttpRequest(String url, HttpResponseListener listener, int type) {
		this.url = url;
		this.listener = listener;
		this.type = type;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}

	/** Connect and read time-out, in seconds. */
	public void setTime(int time) {
		this.time = time;
	}

	public void connect() {
		new Thread(this).start();
	}

	@Override
	public void run() {
		int status = -1;
		String body = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The time is given in seconds, so the default of 10 becomes 10000 ms, for the connect
			// and for each read.
			conn.setConnectTimeout(time * 1000);
			conn.setReadTimeout(time * 1000);
			conn.setRequestMethod(method);
			// A body is written only for POST; a body set on a GET request is ignored.
			if (postData != null && "POST".equals(method)) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(postData.getBytes("utf-8"));
				}
			}
			status = conn.getResponseCode();
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					bytes.write(buffer, 0, n);
				}
				in.close();
				body = bytes.toString("utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Resets the status so that a failure while reading the body reports -1 rather than
			// the code already read.
			status = -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (listener != null) {
			listener.response(status, body, type);
		}
	}
}
