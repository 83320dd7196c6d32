package com.dinuscxj.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Replacement for the CircleProgressBar library (no registry serves it): a grey ring with the
 * progress drawn over it as a blue arc, clockwise from the top, and the percentage in the middle.
 */
public class CircleProgressBar extends View {
	private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int max = 100;
	private int progress;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		ring.setStyle(Paint.Style.STROKE);
		ring.setStrokeWidth(6 * density);
		text.setTextAlign(Paint.Align.CENTER);
		text.setTextSize(18 * density);
		text.setColor(0xFF212121);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = ring.getStrokeWidth() / 2;
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		ring.setColor(0xFFE0E0E0);
		canvas.drawArc(bounds, 0, 360, false, ring);
		ring.setColor(0xFF1E88E5);
		canvas.drawArc(bounds, -90, 360f * progress / max, false, ring);
		float baseline = bounds.centerY() - (text.descent() + text.ascent()) / 2;
		canvas.drawText(100L * progress / max + "%", bounds.centerX(), baseline, text);
	}
}
