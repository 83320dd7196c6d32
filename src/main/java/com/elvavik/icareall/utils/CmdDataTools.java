package com.elvavik.icareall.utils;

import android.content.Context;

/** The phone's side of a gateway command. */
public class CmdDataTools {
	private final Context context;

	public CmdDataTools(Context context) {
		this.context = context;
	}

	/** The phone's id that the gateway knows it by; never null. */
	public String getPhoneMac() {
		return MACTools.getMacAddress(context);
	}
}
