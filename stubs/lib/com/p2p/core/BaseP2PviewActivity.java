package com.p2p.core;

import android.app.Activity;

/**
 * Stand-in for the vendor P2P SDK's base of video screens (the SDK itself is not to be had):
 * a plain Activity with the SDK's screenshot callback, which screens implement.
 */
public abstract class BaseP2PviewActivity extends Activity {

	protected abstract void onCaptureScreenResult(boolean isSuccess, int error);
}
