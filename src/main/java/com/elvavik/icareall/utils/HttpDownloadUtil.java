package com.elvavik.icareall.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a file into sdcard/ZkSmart/file/upload/. */
public class HttpDownloadUtil {
	private static final String DIR = "sdcard/ZkSmart/file/upload/";

	public HttpDownloadUtil(Context context) {
	}

	/**
	 * Fetches url into the upload folder under fileName; 0 when the whole file has arrived, -1
	 * otherwise (no partial file is left).
	 */
	public int downFile(String url, String fileName) {
		File file = new File(DIR, fileName);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			file.getParentFile().mkdirs();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
