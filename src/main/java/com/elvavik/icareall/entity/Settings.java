package com.elvavik.icareall.entity;

/** A gateway setting as the server keeps it: the settings-tree id, its parent id and its value. */
public class Settings {
	private int id;
	private int parentid;
	private String data;

	public int getId() {
		return id;
	}

	public int getParentid() {
		return parentid;
	}

	public String getData() {
		return data;
	}
}
