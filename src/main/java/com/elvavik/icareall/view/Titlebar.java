/*
 * Builds the bar in code: the constructor appends back, a white title that takes the spare width,
 * then add, and button() appends any later button after these, so subclass buttons sit at the far
 * end. Listeners reach back and add only, each passing a tap to one callback.
 */
package com.elvavik.icareall.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavik.icareall.R;

/** A screen's title bar: back, the title, and an add button shown where the screen wants it. */
public class Titlebar extends LinearLayout {
	private final TextView title;
	private final Button add;

	public Titlebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundResource(R.color.orangebg);
		Button back = button(R.string.titlebar_back);
		back.setId(R.id.titlebar_back);
		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		add = button(R.string.titlebar_add);
		add.setId(R.id.titlebar_add);
		// INVISIBLE, not GONE, so the hidden add button keeps its room and the title stays in the
		// same place either way.
		add.setVisibility(INVISIBLE);
	}

	/** A plain text button at the end of the bar. */
	protected Button button(int text) {
		Button button = new Button(getContext());
		button.setText(text);
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return button;
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setListener(final ClickListener listener) {
		findViewById(R.id.titlebar_back).setOnClickListener(v -> listener.close());
	}

	public void setAddVisibility(int visibility) {
		add.setVisibility(visibility);
	}

	public void setAddListener(final AddListener listener) {
		add.setOnClickListener(v -> listener.add());
	}
}
