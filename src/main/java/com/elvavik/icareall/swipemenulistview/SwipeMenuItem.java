/*
 * Holds an item's look until a row asks for its view. The setters store the background, width and
 * icon, and createView builds an ImageView from them.
 */
package com.elvavik.icareall.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** One item of a swipe menu: an icon on a background, of a set width. */
public class SwipeMenuItem {
	private final Context context;
	private Drawable background;
	private int width;
	private int icon;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	int getWidth() {
		return width;
	}

	/**
	 * Builds a new view on each call, one per row. The width is not applied here; the row reads it
	 * as the item's layout width.
	 */
	ImageView createView() {
		ImageView view = new ImageView(context);
		view.setBackground(background);
		view.setImageResource(icon);
		view.setScaleType(ImageView.ScaleType.CENTER);
		return view;
	}
}
