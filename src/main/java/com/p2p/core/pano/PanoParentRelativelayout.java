/*
 * Extends RelativeLayout so that every touch it dispatches is also fed to a gesture detector. A
 * single tap toggles a set of linked views, but only in landscape orientation. The tap is then
 * passed to the registered listener in any orientation. The isShowLinks flag records whether the
 * linked views are shown. ShowControl and HindenControl set that flag and apply it. changeVisibly
 * flips it and reports the new value, and showVisible either forces a state or re-applies the
 * current one.
 */
package com.p2p.core.pano;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.p2p.core.GestureDetector;

public class PanoParentRelativelayout extends RelativeLayout{
	private PanoParentRelativeListner PanoParentListner; 
	private static final float  HIGH_PERSENT=1.1f;

	protected GestureDetector mGestureDetector = null;
	
	public static final int SHOWTYPE_MUST_NORMAL=0;
	public static final int SHOWTYPE_MUST_SHOW=1;
	public static final int SHOWTYPE_MUST_HIDEN=2;
	public PanoParentRelativelayout(Context context) {
		this(context,null);
	}
	public PanoParentRelativelayout(Context context,AttributeSet attrs) {
		this(context,attrs,0);
	}
	public PanoParentRelativelayout(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		initUI(context);
	}
	private void initUI(Context context) {
		// setWithAndHigh has an empty body here. It receives null during construction and the new
		// configuration on each configuration change.
		this.setWithAndHigh(null);
		mGestureDetector = new GestureDetector(context,listener);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mGestureDetector != null) {
			// The detector sees each event before the children do. Its return value is ignored, so
			// normal dispatch always continues.
			mGestureDetector.onTouchEvent(ev);
		}
		return  super.dispatchTouchEvent(ev);
	}
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.setWithAndHigh(newConfig);
	}
	public void setWithAndHigh(Configuration newConfig) {
	}
	public void setPanoParentRelativeListner(PanoParentRelativeListner listner) {
		this.PanoParentListner = listner;
	}
	private GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {


		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Context context = getContext();
			if(context!=null){
				// Only landscape toggles the linked views, while the listener below is called for
				// taps in every orientation.
				if(getScreenOritation()==Configuration.ORIENTATION_LANDSCAPE){
					changeVisibly();
				}
			}
			if (null != PanoParentListner) {
				PanoParentListner.onSingleTapUp(PanoParentRelativelayout.this,e);
			}
			return super.onSingleTapUp(e);
		}

	 	};
		public int getScreenOritation(){
			Context context = getContext();
			if(context!=null){
				return context.getResources().getConfiguration().orientation;
			}
				// Portrait is reported when no context is available.
				return Configuration.ORIENTATION_PORTRAIT;
			
		}
	public interface PanoParentRelativeListner{
		public void onSingleTapUp(View view,MotionEvent event);
		public void onLinkViewStateChange(boolean  isShowLinks);
	}
	private boolean isShowLinks=false;
	private View[] LinkedViews;
	public View[] getLinkedView() {
		return LinkedViews;
	}

	public void setLinkedView(View[] views) {
		this.LinkedViews = views;
	}
	public void HindenControl(){
		this.isShowLinks = false;
		if (LinkedViews!=null) {
			for (int i = 0; i < LinkedViews.length; i++) {
				// INVISIBLE keeps each view's layout space. Every array element must be non-null.
				LinkedViews[i].setVisibility(View.INVISIBLE);
			}
		}
	}
	
	
	public void ShowControl(){
		this.isShowLinks = true;
		if (LinkedViews!=null) {
			for (int i = 0; i < LinkedViews.length; i++) {
				LinkedViews[i].setVisibility(View.VISIBLE);
				// bringToFront makes each shown control draw above its siblings.
				LinkedViews[i].bringToFront();
			}
		}
		
	}
	public void changeVisibly() {
		if (isShowLinks) {
			this.HindenControl();
		}else{
			this.ShowControl();
		}
		if (null!=PanoParentListner) {
			// The listener receives the state after the toggle, so true means the views are now
			// shown.
			PanoParentListner.onLinkViewStateChange(this.isShowLinks);
		}
	}
	public void showVisible(int type) {
		if(type == SHOWTYPE_MUST_SHOW){
			ShowControl();
		}else if(type == SHOWTYPE_MUST_HIDEN){
			HindenControl();
		}else{
			// The normal type re-applies the current flag, for example to a newly set linked-view
			// array.
			if(isShowLinks){
				ShowControl();
			}else{
				HindenControl();
			}
		}
	}
}
