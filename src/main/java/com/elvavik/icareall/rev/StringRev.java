package com.elvavik.icareall.rev;

/** A reply whose data is one text. */
public class StringRev {
	private int result;
	private String error;
	private String data;

	public int getResult() {
		return result;
	}

	public String getError() {
		return error;
	}

	public String getData() {
		return data;
	}
}
