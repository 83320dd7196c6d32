package com.hiflying.smartlink;

import android.content.Context;

/**
 * Stand-in for the HiFlying SmartLink SDK's linker (a device provisioning SDK, not rebuilt).
 */
public interface ISmartLinker {

	void setOnSmartLinkListener(OnSmartLinkListener listener);

	void start(Context context, String password, String ssid) throws Exception;

	void stop();
}
