package com.elvavik.icareall.rev;

import com.elvavik.icareall.entity.Settings;

import java.util.List;

/** Reply of member/getGwSettingsById: the settings of one level of a gateway's settings tree. */
public class SettingsRev {
	private int result;
	private List<Settings> data;
	private String error;

	public int getResult() {
		return result;
	}

	public List<Settings> getData() {
		return data;
	}

	public String getError() {
		return error;
	}
}
