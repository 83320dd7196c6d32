package com.elvavik.icareall.utils;

import android.content.Context;

import com.elvavik.icareall.Zksmart;
import com.elvavik.icareall.entity.GateWayData;

/** The addressing of a gateway command: which gateway (its MAC) and which phone sends it. */
public class GateWayTools {
	private final GateWayData data;
	private final String gwMac;
	private final String phoneMac;

	/** The gateway is the one the data names, else the one chosen last (pref gwMac). */
	public GateWayTools(Context context, GateWayData data) {
		this.data = data;
		gwMac = data.getGwmac() != null ? data.getGwmac() : Zksmart.zksmart.getShareVlues("gwMac");
		phoneMac = MACTools.getMacAddress(context);
	}

	public GateWayData getData() {
		return data;
	}

	public String getGwMac() {
		return gwMac;
	}

	public String getPhoneMac() {
		return phoneMac;
	}
}
