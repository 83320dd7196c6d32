/*
 * Holds a parsed reply with a result code, an error text and a single VideoMsg as data.
 */
package com.elvavik.icareall.rev;

import com.elvavik.icareall.entity.VideoMsg;

/** Reply of member/svideodetail. */
public class VideoDetailRev {
	private int result;
	private String error;
	private VideoMsg data;

	public int getResult() {
		return result;
	}

	public String getError() {
		return error;
	}

	public VideoMsg getData() {
		return data;
	}
}
