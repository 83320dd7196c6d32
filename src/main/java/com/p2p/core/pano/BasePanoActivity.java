/*
 * Lets an abstract activity host a pano parent layout and route that layout's tap and
 * link-visibility callbacks to hooks that subclasses supply. A subclass calls initPano during its
 * own setup, which gets the layout from initParent, installs the stored listener on it and passes
 * true to the player's mute call. When the pano is ready, panoReady asks the device via
 * callDevice, reads the subtype, hands it to setDefaultPanoMode and then requests the video frame
 * id. The Parent field is shared by initPano, getBlackHigh and setParentTouchListner.
 */
package com.p2p.core.pano;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.p2p.core.BaseP2PviewActivity;
import com.p2p.core.MediaPlayer;

import java.io.IOException;

@TargetApi(16)
public abstract class BasePanoActivity extends BaseP2PviewActivity {
	private PanoParentRelativelayout Parent;
	private int SubType = 33;
	private static final String TAG = "BasePanoActivity";
	private final float xDeviation = 0.005f;
	private final float yDeviation = 0.005f;
	private final float ratioDeviation = 0.015f;

	public abstract void onParentClick(View view);

	public abstract <T extends PanoParentRelativelayout> T initParent();
	public abstract ViewGroup initRelativeLayout();

	public abstract void callDevice();

	public abstract int getSubType();

	public abstract void captureHeader();

	// call : start a pano Operation ,need to in child Activity init();
	public void initPano() {
		Log.e(TAG, "------------initPano-------------");
		PanoParentRelativelayout relativelayout = initParent();
		if (null == relativelayout) {
			// The check runs before Parent or the listener is touched, so a null layout leaves the
			// activity state unchanged.
			throw new NullPointerException("initParent must not return null");
		}
		Parent = relativelayout;
		Parent.setPanoParentRelativeListner(parentOnclickListner);
		setMute(true);

	}

	public void setDefaultPanoMode(int SubType) {

	}

	// call : when pano is ready
	public void panoReady() {
		callDevice();
		// SubType keeps its initial value until this line replaces it with the subclass's value,
		// which happens after callDevice.
		SubType = getSubType();
		setDefaultPanoMode(SubType);
		MediaPlayer.GetVideoFrameId();
	}

	@Override
	protected void onCaptureScreenResult(boolean isSuccess, int error) {

	}

	@Override public void onDestroy() {

		super.onDestroy();
	}

	protected void onPause() {

		super.onPause();
	}

	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	protected void onExit() {

	}
	protected void onGoBack(){
		
	}
	protected void onGoFront(){
		
	}
	protected int onPreFinshByLoginAnother() {
		return 0;
	}

	public int getBlackHigh() {
		if (Parent != null) {
			int width = Parent.getMeasuredWidth();
			int higt = Parent.getMeasuredHeight();
			int blacHigh = 0;
			if (higt > width) {
				// A portrait layout gets the height left over after a square area and 120 more
				// pixels, split between top and bottom. For example, width 1080 and height 1920
				// give (1920 - 1080 - 120) / 2 = 360. When the height does not exceed the width,
				// the result is 0.
				blacHigh = (higt - width-120) / 2;
			}

			return blacHigh;
		} else {
			return 0;
		}

	}
	public void setMute(boolean bOpen) {
		try {
			Log.d("MediaPlayer", "-------------open---------------:"+bOpen);
			MediaPlayer.getInstance()._SetMute(bOpen);
		} catch (IOException e) {

			e.printStackTrace();
		}

	}
	public void setCutRatio(float cutRatio) {
		float xRatio = 0.5f;
		float yRatio = 0.5f;
		// Written as negated comparisons so that NaN also fails both tests and falls back to 1.0,
		// as any value outside 0 to 1 does. The cut is then centred at 0.5, 0.5.
		if (!(cutRatio <= 1.0f) || !(cutRatio >= 0.0f)) {
			cutRatio = 1.0f;
		}
		setCutRatio(xRatio, yRatio, cutRatio);
	}
	public void setCutRatio(float x, float y, float ratio) {
	}
	public void saveImage(String name) {
		MediaPlayer.ScreenShot(name);
	}
	public void setScreenOritation(int oritation) {
		setRequestedOrientation(oritation);

	}
	public void LinkViewStateChange(boolean isShowLinks) {
	}
	/**
	 * The default listener sends taps to onParentClick and link visibility changes to
	 * LinkViewStateChange.
	 */
	private PanoParentRelativelayout.PanoParentRelativeListner parentOnclickListner = new PanoParentRelativelayout.PanoParentRelativeListner() {

		@Override
		public void onSingleTapUp(View view, MotionEvent e) {
			onParentClick(view);

		}

		@Override
		public void onLinkViewStateChange(boolean isShowLinks) {
			LinkViewStateChange(isShowLinks);

		}
	};
	public <E extends PanoParentRelativelayout.PanoParentRelativeListner> void setParentTouchListner(
			E listner) {
		// The field is updated even when no layout exists yet, so a listener set before initPano
		// is the one initPano installs.
		this.parentOnclickListner = listner;
		if (null != Parent) {
			Parent.setPanoParentRelativeListner(listner);
		}

	}

}
