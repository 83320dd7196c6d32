/*
 * Like ControlList but holding Device entries: an int result, an error text and a list that may be
 * null.
 */
package com.elvavik.icareall.rev;

import com.elvavik.icareall.entity.Device;

import java.util.List;

/** A gateway's accessories (gw/std). */
public class DeviceList {
	private int result;
	private String error;
	private List<Device> data;

	public int getResult() {
		return result;
	}

	public String getError() {
		return error;
	}

	public List<Device> getData() {
		return data;
	}
}
