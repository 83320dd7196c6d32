package com.elvavik.icareall.entity;

/**
 * One slot of a timed arm, disarm or home-arm setting: hour and minute as two digits, and hasSet
 * "1" when the slot is in use, "0" when not.
 */
public class TimeInfo {
	private String hour;
	private String min;
	private String hasSet;

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getHasSet() {
		return hasSet;
	}

	public void setHasSet(String hasSet) {
		this.hasSet = hasSet;
	}
}
