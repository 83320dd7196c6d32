/*
 * One gateway of the member's list, with a getter and setter for each field.
 * DBManager.insertGWDevice stores every field except alarmnum in gw_device_list, so alarmnum does
 * not survive a round trip through the database and has to be counted again.
 */
package com.elvavik.icareall.entity;

/** One gateway of the member's list (member/gwlist); alarmnum is counted on the phone. */
public class GWList {
	private String id;
	private String gwmac;
	private String isHost;
	private String devicename;
	private String effectivedata;
	private String alarmnum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGwmac() {
		return gwmac;
	}

	public void setGwmac(String gwmac) {
		this.gwmac = gwmac;
	}

	public String getIsHost() {
		return isHost;
	}

	public void setIsHost(String isHost) {
		this.isHost = isHost;
	}

	public String getDevicename() {
		return devicename;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	public String getEffectivedata() {
		return effectivedata;
	}

	public void setEffectivedata(String effectivedata) {
		this.effectivedata = effectivedata;
	}

	public String getAlarmnum() {
		return alarmnum;
	}

	public void setAlarmnum(String alarmnum) {
		this.alarmnum = alarmnum;
	}
}
