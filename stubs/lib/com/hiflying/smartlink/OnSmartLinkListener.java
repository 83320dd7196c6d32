package com.hiflying.smartlink;

/**
 * Stand-in for the HiFlying SmartLink SDK's listener: told when a module joined the network.
 */
public interface OnSmartLinkListener {

	void onLinked(SmartLinkedModule module);

	void onCompleted();

	void onTimeOut();
}
