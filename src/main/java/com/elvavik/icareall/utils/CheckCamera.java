package com.elvavik.icareall.utils;

import android.hardware.Camera;

public class CheckCamera {

	/** True when the camera can be opened now (it exists and no other app holds it). */
	public boolean isCameraCanUse() {
		Camera camera = null;
		try {
			camera = Camera.open();
			return camera != null;
		} catch (Exception e) {
			return false;
		} finally {
			if (camera != null) {
				camera.release();
			}
		}
	}
}
