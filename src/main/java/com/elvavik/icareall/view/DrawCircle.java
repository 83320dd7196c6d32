/*
 * A view that fills its shorter side with a red circle and draws the number string centred in
 * white; setNumber stores the string and asks for a redraw.
 */
package com.elvavik.icareall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A red badge with a count. */
public class DrawCircle extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String number = "";

	public DrawCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNumber(String number) {
		this.number = number;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Half the shorter side keeps the circle inside a non-square view.
		float r = Math.min(getWidth(), getHeight()) / 2f;
		paint.setColor(Color.RED);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(r);
		paint.setTextAlign(Paint.Align.CENTER);
		// drawText's y is the baseline, so dropping it by r / 3 roughly centres the glyphs
		// vertically.
		canvas.drawText(number, getWidth() / 2f, getHeight() / 2f + r / 3, paint);
	}
}
