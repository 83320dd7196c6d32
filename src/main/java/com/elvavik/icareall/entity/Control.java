/*
 * A smart-control device as ControlList carries it in its data list. Every field is held as text,
 * including readings such as voltage and the alarm count, and any field may be null. Most fields
 * are read-only: only devicestatus, the two linkage fields and devicealarmnum have setters, so the
 * phone can change those in place after loading.
 */
package com.elvavik.icareall.entity;

/** A smart-control device of a gateway (gw/std type 036): socket, switch, relay or curtain. */
public class Control {
	private String deviceid;
	private String type;
	private String typeno;
	private String sensorcode;
	private String title;
	private String devicestatus;
	private String alarmLinkage;
	private String armedLinkage;
	private String voltage;
	private String current;
	private String power;
	private String temperature;
	private String humidity;
	private String devicealarmnum;

	public String getDeviceid() {
		return deviceid;
	}

	public String getType() {
		return type;
	}

	public String getTypeno() {
		return typeno;
	}

	public String getSensorcode() {
		return sensorcode;
	}

	public String getTitle() {
		return title;
	}

	public String getDevicestatus() {
		return devicestatus;
	}

	/**
	 * This changes only this object and sends nothing to the gateway.
	 */
	public void setDevicestatus(String devicestatus) {
		this.devicestatus = devicestatus;
	}

	public String getAlarmLinkage() {
		return alarmLinkage;
	}

	public void setAlarmLinkage(String alarmLinkage) {
		this.alarmLinkage = alarmLinkage;
	}

	public String getArmedLinkage() {
		return armedLinkage;
	}

	public void setArmedLinkage(String armedLinkage) {
		this.armedLinkage = armedLinkage;
	}

	public String getVoltage() {
		return voltage;
	}

	public String getCurrent() {
		return current;
	}

	public String getPower() {
		return power;
	}

	public String getTemperature() {
		return temperature;
	}

	public String getHumidity() {
		return humidity;
	}

	public String getDevicealarmnum() {
		return devicealarmnum;
	}

	public void setDevicealarmnum(String devicealarmnum) {
		this.devicealarmnum = devicealarmnum;
	}
}
