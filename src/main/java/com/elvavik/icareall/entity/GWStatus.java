package com.elvavik.icareall.entity;

/** A state the phone last set on a gateway, keyed by gwid, with its time "yyyy-MM-dd HH:mm:ss". */
public class GWStatus {
	private String gwid;
	private String status;
	private String time;

	public String getGwid() {
		return gwid;
	}

	public void setGwid(String gwid) {
		this.gwid = gwid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
