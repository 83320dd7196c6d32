package com.elvavik.icareall.entity;

/**
 * A video message's detail: the file's path on the server (such as "/upload/a.mp4"), when it was
 * sent and where, the position null when unknown.
 */
public class VideoMsg {
	private String url;
	private String time;
	private String latitude;
	private String longitude;

	public String getUrl() {
		return url;
	}

	public String getTime() {
		return time;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
