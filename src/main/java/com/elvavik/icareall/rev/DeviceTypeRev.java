/*
 * Holds a parsed server reply with a result code, an error text and the gateway's device type
 * list, read through getters only.
 */
package com.elvavik.icareall.rev;

import com.elvavik.icareall.entity.DeviceTypeList;

import java.util.List;

/** A gateway's device types (gw/stdtype). */
public class DeviceTypeRev {
	private int result;
	private String error;
	private List<DeviceTypeList> data;

	public int getResult() {
		return result;
	}

	public String getError() {
		return error;
	}

	public List<DeviceTypeList> getData() {
		return data;
	}
}
