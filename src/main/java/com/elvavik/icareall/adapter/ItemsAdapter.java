/*
 * Base for the list adapters. A subclass supplies only bind. getView inflates the row layout only
 * when there is no recycled view to reuse, and calls bind every time. So bind must set every view
 * it touches, because a recycled row keeps the last item's values.
 */
package com.elvavik.icareall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** An adapter over a list, one row layout for all rows. */
abstract class ItemsAdapter<T> extends BaseAdapter {
	protected final Context context;
	protected final List<T> data;
	private final int itemLayout;

	ItemsAdapter(Context context, List<T> data, int itemLayout) {
		this.context = context;
		this.data = data;
		this.itemLayout = itemLayout;
	}

	/** Fills the row's views with the item. */
	abstract void bind(View view, T item);

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// With attachToRoot false, the parent only supplies layout params and the list
			// attaches the row itself.
			view = LayoutInflater.from(context).inflate(itemLayout, parent, false);
		}
		bind(view, data.get(position));
		return view;
	}
}
