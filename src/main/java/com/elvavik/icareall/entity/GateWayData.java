package com.elvavik.icareall.entity;

/**
 * One command for a gateway: the gateway's MAC, the command data, and whether it deletes the
 * slot or clears every slot of the function.
 */
public class GateWayData {
	private String gwmac;
	private CmdData cmddata;
	private boolean del;
	private boolean clear;

	public GateWayData(String gwmac, CmdData cmddata, boolean del, boolean clear) {
		this.gwmac = gwmac;
		this.cmddata = cmddata;
		this.del = del;
		this.clear = clear;
	}

	public String getGwmac() {
		return gwmac;
	}

	public CmdData getCmddata() {
		return cmddata;
	}

	public boolean isDel() {
		return del;
	}

	public boolean isClear() {
		return clear;
	}
}
