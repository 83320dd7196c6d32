/*
 * A serializable holder for one gateway command's fields. Every field is a string with a plain
 * getter and setter and no checks, so any of them may be null. WirelessAdapter builds one from a
 * slot: it copies funcationCode and commondno, puts the device code in data and the typed name in
 * both name and title, and sets bool to "0" when the slot's bool was null.
 */
package com.elvavik.icareall.entity;

import java.io.Serializable;

/**
 * The data of one gateway command: its function code, the slot (commondno) it addresses, and the
 * values the function takes.
 */
public class CmdData implements Serializable {
	private String funcationCode;
	private String commondno;
	private String type;
	private String bool;
	/**
	 * A null data marks an empty wireless slot, and tapping such a slot starts a QR scan instead
	 * of the name dialog.
	 */
	private String data;
	private String name;
	private String title;
	private String time;
	private String week;

	public String getFuncationCode() {
		return funcationCode;
	}

	public void setFuncationCode(String funcationCode) {
		this.funcationCode = funcationCode;
	}

	public String getCommondno() {
		return commondno;
	}

	public void setCommondno(String commondno) {
		this.commondno = commondno;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBool() {
		return bool;
	}

	public void setBool(String bool) {
		this.bool = bool;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}
}
