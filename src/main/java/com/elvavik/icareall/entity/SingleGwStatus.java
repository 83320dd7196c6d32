/*
 * A gateway's status readings. Each field is a string with a getter and no setter, so an instance
 * is filled from outside this class's methods, and any reading that was not filled stays null. GSM
 * keeps its capitalised name, and getGSM returns it as is.
 */
package com.elvavik.icareall.entity;

import java.io.Serializable;

/** A gateway's status (gw/detail). */
public class SingleGwStatus implements Serializable {
	private String hardware;
	private String ejector;
	private String wifi;
	private String GSM;
	private String source;
	private String power;
	private String temp;
	private String humidity;
	private String distributedstate;
	private String ishaveman;
	private String signalsound;

	public String getHardware() {
		return hardware;
	}

	public String getEjector() {
		return ejector;
	}

	public String getWifi() {
		return wifi;
	}

	public String getGSM() {
		return GSM;
	}

	public String getSource() {
		return source;
	}

	public String getPower() {
		return power;
	}

	public String getTemp() {
		return temp;
	}

	public String getHumidity() {
		return humidity;
	}

	public String getDistributedstate() {
		return distributedstate;
	}

	public String getIshaveman() {
		return ishaveman;
	}

	public String getSignalsound() {
		return signalsound;
	}
}
