/*
 * A smart-control list reply: an int result, an error text and a Control list that may be null.
 */
package com.elvavik.icareall.rev;

import com.elvavik.icareall.entity.Control;

import java.util.List;

/** A gateway's smart-control devices (gw/std type 036). */
public class ControlList {
	private int result;
	private String error;
	private List<Control> data;

	public int getResult() {
		return result;
	}

	public String getError() {
		return error;
	}

	public List<Control> getData() {
		return data;
	}
}
