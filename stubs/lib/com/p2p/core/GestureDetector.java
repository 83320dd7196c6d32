package com.p2p.core;

import android.content.Context;

/**
 * Stand-in for the vendor P2P SDK's gesture detector: Android's own detector does the work, and
 * its SimpleOnGestureListener is the one callers extend.
 */
public class GestureDetector extends android.view.GestureDetector {

	public GestureDetector(Context context, OnGestureListener listener) {
		super(context, listener);
	}
}
