package com.dordato.ipclibrary.sdk;

/** The camera SDK's entry point; the camera part fills it in. */
public class SDKManager {
	private static SDKManager instance;

	public static synchronized SDKManager getInstance() {
		if (instance == null) {
			instance = new SDKManager();
		}
		return instance;
	}

	public void init() {
	}
}
