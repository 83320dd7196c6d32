package com.hiflying.smartlink;

/**
 * Stand-in for the HiFlying SmartLink SDK's linked module: its address and MAC.
 */
public class SmartLinkedModule {
	private String moduleIP;
	private String mac;

	public String getModuleIP() {
		return moduleIP;
	}

	public String getMac() {
		return mac;
	}
}
