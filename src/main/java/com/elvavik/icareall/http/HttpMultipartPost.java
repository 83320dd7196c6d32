/*
 * Uploads one file as a multipart/form-data POST on an AsyncTask worker. doInBackground writes
 * four text fields (sid from the app's shared values, then gwid, latitude and longitude), then the
 * file part, each opened by a boundary line, and ends with the closing boundary. It returns the
 * HTTP status as text, or null on any exception. onPostExecute calls the callback on the UI thread
 * in either case and does not pass the result on.
 */
package com.elvavik.icareall.http;

import android.content.Context;
import android.os.AsyncTask;

import com.elvavik.icareall.Zksmart;
import com.elvavik.icareall.utils.VideoRollBack;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a video file as a multipart/form-data POST with the session id, gwid, latitude and
 * longitude, in the background; the callback hears when it has finished, whatever the outcome.
 */
public class HttpMultipartPost extends AsyncTask<String, Integer, String> {
	/**
	 * The boundary must not appear inside any part's content, or the server would split the body
	 * at that point.
	 */
	private static final String BOUNDARY = "----ZkSmartVideoBoundary";
	private final String filePath;
	private final String url;
	private final String latitude;
	private final String longitude;
	private final String gwid;
	private final VideoRollBack callback;

	public HttpMultipartPost(Context context, String filePath, String url, String latitude,
			String longitude, String gwid, VideoRollBack callback) {
		this.filePath = filePath;
		this.url = url;
		this.latitude = latitude;
		this.longitude = longitude;
		this.gwid = gwid;
		this.callback = callback;
	}

	/** Sends the form; the HTTP status, or null when the upload could not be made. */
	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			String sid = Zksmart.zksmart.getShareVlues("SID");
			File file = new File(filePath);
			try (DataOutputStream out = new DataOutputStream(conn.getOutputStream());
					InputStream in = new FileInputStream(file)) {
				writeField(out, "sid", sid);
				writeField(out, "gwid", gwid);
				writeField(out, "latitude", latitude);
				writeField(out, "longitude", longitude);
				out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: video/mp4\r\n\r\n");
				byte[] buffer = new byte[4096];
				// The file is copied in 4096-byte chunks; read returns -1 at end of file, which
				// ends the loop.
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
				// The closing boundary carries a trailing "--"; without it the server would see an
				// unterminated body.
				out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			}
			// The response code is read only after the streams have closed, once the full body has
			// been written.
			return String.valueOf(conn.getResponseCode());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** A missing value is sent empty. */
	private static void writeField(DataOutputStream out, String name, String value) throws Exception {
		out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
		out.write((value == null ? "" : value).getBytes("utf-8"));
		out.writeBytes("\r\n");
	}

	@Override
	protected void onPostExecute(String result) {
		callback.complet();
	}
}
