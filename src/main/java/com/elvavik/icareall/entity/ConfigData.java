/*
 * A serializable entry of a gateway's settings with the command it sends. id and parentid are ints
 * that stay 0 until set. WirelessAdapter builds one with type "8" for each slot edit and hands it
 * to the screen's handler and to SendDataRunnable.
 */
package com.elvavik.icareall.entity;

import java.io.Serializable;

/** A gateway setting or command: its entry in the settings list and the command data it sends. */
public class ConfigData implements Serializable {
	private int id;
	private int parentid;
	private String type;
	private String cmdtitle;
	private String value;
	private String status;
	/**
	 * Null until set, but WirelessAdapter's bind reads it without a check.
	 */
	private CmdData cmddata;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCmdtitle() {
		return cmdtitle;
	}

	public void setCmdtitle(String cmdtitle) {
		this.cmdtitle = cmdtitle;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public CmdData getCmddata() {
		return cmddata;
	}

	public void setCmddata(CmdData cmddata) {
		this.cmddata = cmddata;
	}
}
