/*
 * Draws a crop frame over the picture and lets a finger move or resize it. onTouchEvent picks what
 * is held on ACTION_DOWN and stores it in dragging. ACTION_MOVE then offsets the frame or calls
 * resize, and onDraw dims the outside and marks the four corners. The frame is the whole view from
 * onSizeChanged until setFrameRect is called.
 */
package com.zendevo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A picture with a frame over it that the user drags (inside it) or resizes (by a corner handle).
 * The frame is in the view's pixels; outside it the picture is dimmed.
 */
public class CropImageView extends ImageView {
    /** Whether guide lines are drawn in the frame. */
    public enum ShowMode {
        NOT_SHOW
    }

    /** RATIO_FIT_IMAGE: resizing keeps the frame at the picture's width-to-height ratio. */
    public enum CropMode {
        RATIO_FIT_IMAGE
    }

    private final RectF frame = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp in pixels. The corner circles have diameter handle and the border has width handle /
     * 4. Touches hit a corner within 2 × handle, and the frame never shrinks below 2 × handle a
     * side.
     */
    private final float handle = 12 * getResources().getDisplayMetrics().density;
    private int handleColor = Color.WHITE;
    private ShowMode guideShowMode = ShowMode.NOT_SHOW;
    private CropMode cropMode;
    /**
     * Once a frame is set by hand, later size changes no longer reset it to the full view.
     */
    private boolean frameSet;
    /** -1 none, 0-3 the corner held (left-top, right-top, left-bottom, right-bottom), 4 the frame. */
    private int dragging = -1;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandleColor(int color) {
        handleColor = color;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
    }

    public RectF getFrameRect() {
        return new RectF(frame);
    }

    public void setFrameRect(RectF rect) {
        // Clamped to the current view size, so the view must be laid out first; before layout the
        // width and height are 0 and the right and bottom edges clamp to 0.
        frame.set(Math.max(0, rect.left), Math.max(0, rect.top), Math.min(getWidth(), rect.right),
                Math.min(getHeight(), rect.bottom));
        frameSet = true;
        invalidate();
    }

    public void setFullFrame() {
        setFrameRect(new RectF(0, 0, getWidth(), getHeight()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!frameSet) {
            frame.set(0, 0, w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // Four strips cover the outside without overlap: full-width strips above and below the
        // frame, and strips left and right of it between its top and bottom.
        canvas.drawRect(0, 0, getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(handle / 4);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(handleColor);
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(cornerX(i), cornerY(i), handle / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = -1;
                for (int i = 0; i < 4; i++) {
                    // Each corner is tested in order and a later match wins, so when corners
                    // overlap on a small frame the higher-numbered one is taken.
                    if (Math.abs(e.getX() - cornerX(i)) < 2 * handle && Math.abs(e.getY() - cornerY(i)) < 2 * handle) {
                        dragging = i;
                    }
                }
                if (dragging < 0 && frame.contains(e.getX(), e.getY())) {
                    dragging = 4;
                }
                lastX = e.getX();
                lastY = e.getY();
                // Returning false when nothing is held lets the touch go elsewhere; true keeps the
                // later moves coming here.
                return dragging >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 4) {
                    // The step is clamped so the frame stays inside the view: with left 10 and
                    // right 90 in a 100-wide view, a 20 px move right becomes 10.
                    float dx = Math.max(-frame.left, Math.min(getWidth() - frame.right, e.getX() - lastX));
                    float dy = Math.max(-frame.top, Math.min(getHeight() - frame.bottom, e.getY() - lastY));
                    frame.offset(dx, dy);
                } else if (dragging >= 0) {
                    resize(Math.max(0, Math.min(getWidth(), e.getX())), Math.max(0, Math.min(getHeight(), e.getY())));
                }
                lastX = e.getX();
                lastY = e.getY();
                invalidate();
                return true;
            default:
                dragging = -1;
                return true;
        }
    }

    private void resize(float x, float y) {
        // Even corners (0, 2) move the left edge, and corners 0 and 1 move the top edge.
        boolean left = dragging % 2 == 0, top = dragging < 2;
        float min = 2 * handle;
        if (left) {
            frame.left = Math.min(x, frame.right - min);
        } else {
            frame.right = Math.max(x, frame.left + min);
        }
        if (cropMode == CropMode.RATIO_FIT_IMAGE && getDrawable() != null && getDrawable().getIntrinsicWidth() > 0) {
            // In ratio mode the finger's y is ignored and the height follows the new width. For
            // example, a 200 px wide frame over a 400 × 300 picture gets a 150 px height, measured
            // from the fixed edge.
            y = frame.width() * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
            y = top ? frame.bottom - y : frame.top + y;
            y = Math.max(0, Math.min(getHeight(), y));
        }
        // Each edge stops 2 × handle short of the opposite edge, so the frame cannot invert.
        if (top) {
            frame.top = Math.min(y, frame.bottom - min);
        } else {
            frame.bottom = Math.max(y, frame.top + min);
        }
    }

    private float cornerX(int corner) {
        return corner % 2 == 0 ? frame.left : frame.right;
    }

    private float cornerY(int corner) {
        return corner < 2 ? frame.top : frame.bottom;
    }
}
