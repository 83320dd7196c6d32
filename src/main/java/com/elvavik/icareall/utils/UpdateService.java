/*
 * Each call to downloadUpdate starts its own thread, which opens the URL, streams the body into
 * the APK path and posts its outcome to the handler; the constructor only keeps the handler. Any
 * non-200 status, network error or file error ends in message 5. The connection is closed in every
 * case.
 */
package com.elvavik.icareall.utils;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app's new version to sdcard/ZkSmart/file/com.elvavik.zksmart.apk on a worker
 * thread (type: the caller's kind of download, only the app here), telling the handler: 11 the progress ("45%"), 10 done, 5 failed.
 */
public class UpdateService {
	public static final String APK = "sdcard/ZkSmart/file/com.elvavik.zksmart.apk";
	private final Handler handler;

	public UpdateService(Handler handler, int type) {
		this.handler = handler;
	}

	public void downloadUpdate(final String url) {
		new Thread(() -> {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				// Any status other than 200 is thrown, so the catch below sends message 5 and no
				// file is written.
				if (conn.getResponseCode() != 200) {
					throw new IllegalStateException("HTTP " + conn.getResponseCode());
				}
				// This is -1 when the server sends no length; every chunk then reports 0%.
				long total = conn.getContentLength();
				File file = new File(APK);
				file.getParentFile().mkdirs();
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					long done = 0;
					int shown = -1;
					for (int n; (n = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
						done += n;
						// Done is a long, so done * 100 cannot overflow on large files. For
						// example, 4,500,000 of 10,000,000 bytes gives 45.
						int percent = total > 0 ? (int) (done * 100 / total) : 0;
						// A message is posted only when the whole percent changes; shown starts at
						// -1, so the first chunk always posts.
						if (percent != shown) {
							shown = percent;
							handler.obtainMessage(11, percent + "%").sendToTarget();
						}
					}
				}
				handler.sendEmptyMessage(10);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(5);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}).start();
	}
}
