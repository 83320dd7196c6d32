package com.hiflying.smartlink.v7;

import android.content.Context;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;

/**
 * Stand-in for the HiFlying SmartLink v7 multicast linker (a device provisioning SDK, not
 * rebuilt): it sends nothing, so no module ever links and its listener is never called.
 */
public class MulticastSmartLinker implements ISmartLinker {
	private static final MulticastSmartLinker instance = new MulticastSmartLinker();

	public static MulticastSmartLinker getInstance() {
		return instance;
	}

	public void setMixType(int mixType) {
	}

	@Override
	public void setOnSmartLinkListener(OnSmartLinkListener listener) {
	}

	@Override
	public void start(Context context, String password, String ssid) {
	}

	@Override
	public void stop() {
	}
}
