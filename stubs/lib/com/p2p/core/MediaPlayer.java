package com.p2p.core;

import android.util.Log;

import java.io.IOException;

/**
 * Stand-in for the vendor P2P SDK's native player (a device's video stream, not rebuilt): no
 * stream plays here, so no frame is ever decoded. It logs each call under the tag "P2PSDK".
 */
public class MediaPlayer {

	private static final String TAG = "P2PSDK";

	private static final MediaPlayer instance = new MediaPlayer();

	public static MediaPlayer getInstance() {
		return instance;
	}

	public void _SetMute(boolean mute) throws IOException {
		Log.i(TAG, "mute " + mute);
	}

	/** The id of the last decoded frame: 0, none. */
	public static int GetVideoFrameId() {
		Log.i(TAG, "video frame id 0");
		return 0;
	}

	/** A screenshot needs a decoded frame; with none, no file is written. */
	public static void ScreenShot(String name) {
		Log.i(TAG, "screenshot " + name + ": no video frame");
	}
}
