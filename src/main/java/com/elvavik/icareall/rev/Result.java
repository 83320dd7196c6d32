package com.elvavik.icareall.rev;

/** A reply that only tells success (result 1) or the error. */
public class Result {
	private int result;
	private String error;

	public int getResult() {
		return result;
	}

	public String getError() {
		return error;
	}
}
