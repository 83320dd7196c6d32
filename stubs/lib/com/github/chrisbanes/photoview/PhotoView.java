package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Stand-in for PhotoView (a library no registry serves; written from the app's calls): an image
 * view, fitted to the view, that reports taps on the photo to its OnPhotoTapListener.
 */
public class PhotoView extends ImageView {
    private OnPhotoTapListener listener;
    private float downX, downY;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            Drawable d = getDrawable();
            if (listener != null && d != null && Math.hypot(e.getX() - downX, e.getY() - downY) < slop) {
                Matrix inverse = new Matrix();
                getImageMatrix().invert(inverse);
                float[] p = {e.getX() - getPaddingLeft(), e.getY() - getPaddingTop()};
                inverse.mapPoints(p);
                float x = p[0] / d.getIntrinsicWidth(), y = p[1] / d.getIntrinsicHeight();
                if (x >= 0 && x <= 1 && y >= 0 && y <= 1) {
                    listener.onPhotoTap(this, x, y);
                }
            }
        }
        return true;
    }
}
