/*
 * Holds a parsed reply with a result code, an error text and one SingleGwStatus object as data.
 */
package com.elvavik.icareall.rev;

import com.elvavik.icareall.entity.SingleGwStatus;

/** A gateway's status (gw/detail). */
public class SingleGwstatusRev {
	private int result;
	private String error;
	private SingleGwStatus data;

	public int getResult() {
		return result;
	}

	public String getError() {
		return error;
	}

	public SingleGwStatus getData() {
		return data;
	}
}
