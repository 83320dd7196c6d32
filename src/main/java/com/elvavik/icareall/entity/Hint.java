package com.elvavik.icareall.entity;

import java.io.Serializable;

/** A video message as member/svideolist lists it: its id, title and time. */
public class Hint implements Serializable {
	private int id;
	private String title;
	private String time;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}
}
