/*
 * Holds a parsed server reply with a result code, an error text and the member's gateway list,
 * read through getters only.
 */
package com.elvavik.icareall.rev;

import com.elvavik.icareall.entity.GWList;

import java.util.List;

/** The member's gateways (member/gwlist). */
public class GWListRev {
	private int result;
	private String error;
	private List<GWList> data;

	public int getResult() {
		return result;
	}

	public String getError() {
		return error;
	}

	public List<GWList> getData() {
		return data;
	}
}
