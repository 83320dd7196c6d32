/*
 * A wireless accessory as DeviceList carries it, with every field a string that may be null.
 * deviceid, title and devicealarmnum have setters, so the phone can change them in place. The type
 * fields, luishou and sensorcode are read-only.
 */
package com.elvavik.icareall.entity;

/** A wireless accessory of a gateway (gw/std). */
public class Device {
	private String deviceid;
	private String title;
	private String devicealarmnum;
	private String type;
	private String typeno;
	private String luishou;
	private String sensorcode;

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDevicealarmnum() {
		return devicealarmnum;
	}

	public void setDevicealarmnum(String devicealarmnum) {
		this.devicealarmnum = devicealarmnum;
	}

	public String getType() {
		return type;
	}

	public String getTypeno() {
		return typeno;
	}

	public String getLuishou() {
		return luishou;
	}

	public String getSensorcode() {
		return sensorcode;
	}
}
