/*
 * Wraps any adapter so that each list row is a Row holding the adapter's view, with a menu laid
 * out just past its right edge. Changing the row's scrollX reveals the menu. onTouchEvent follows
 * one gesture through down, move and up: it picks the touched Row on down and claims the gesture
 * once horizontal travel exceeds both the touch slop and the vertical travel. It then scrolls the
 * row and finally snaps it open or shut. Each Row reads menuCreator when it is constructed, so the
 * creator must be set before rows are created.
 */
package com.elvavik.icareall.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows slide left under the finger to show a menu (from the SwipeMenuCreator)
 * on their right; a tap on a menu item tells the OnMenuItemClickListener and closes the row.
 */
public class SwipeMenuListView extends ListView {
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	/**
	 * The minimum travel in pixels before a move counts as a swipe rather than a tap.
	 */
	private final int touchSlop;
	private float downX;
	private float downY;
	/**
	 * The Row under the finger at ACTION_DOWN, or null when the touch missed a Row; the later
	 * events of the gesture reuse it.
	 */
	private Row touchRow;
	/**
	 * The row's scrollX at down, so that a swipe on an already open row continues from its open
	 * offset.
	 */
	private int startScroll;
	private boolean swiping;

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new MenuAdapter(adapter));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				swiping = false;
				int position = pointToPosition((int) downX, (int) downY);
				// pointToPosition gives an adapter position; subtracting the first visible
				// position turns it into a child index.
				View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
				touchRow = child instanceof Row ? (Row) child : null;
				startScroll = touchRow == null ? 0 : touchRow.getScrollX();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = downX - ev.getX();
				// dx is positive when the finger moves left. For example, with touchSlop 8, a move
				// of 20 px left and 5 px down starts a swipe, while 20 px left and 25 px down
				// stays a list scroll.
				if (!swiping && touchRow != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					swiping = true;
					// Sending the ListView a cancel for this gesture makes it abandon its own
					// press and scroll handling while the row swipes.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (swiping) {
					// Clamps scrollX between 0 and the menu width. With a 200 px menu, startScroll
					// 0 and dx 250, the row scrolls to 200.
					touchRow.scrollTo((int) Math.max(0, Math.min(touchRow.menuWidth(), startScroll + dx)), 0);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					swiping = false;
					// Snaps open only when more than half the menu shows. With a 200 px menu, a
					// scrollX of 120 opens to 200, and 90 closes to 0.
					touchRow.scrollTo(touchRow.getScrollX() * 2 > touchRow.menuWidth() ? touchRow.menuWidth() : 0, 0);
					return true;
				}
				break;
			default:
				break;
		}
		// Non-swipe events, including taps and vertical scrolls, get normal ListView handling.
		return super.onTouchEvent(ev);
	}

	/** A row: the adapter's view, and the menu beyond its right edge. */
	private class Row extends ViewGroup {
		/**
		 * Each Row builds its own SwipeMenu, so rows never share a menu instance.
		 */
		private final SwipeMenu menu = new SwipeMenu();
		private final LinearLayout menuView;
		private View content;
		/**
		 * The adapter position last bound in getView. The click listener reads it at click time,
		 * so a recycled row reports its current item.
		 */
		private int position;

		Row(Context context) {
			super(context);
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			menuView = new LinearLayout(context);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				View view = item.createView();
				final int index = i;
				// index is captured per item. After the listener is told, the row closes whatever
				// the listener returns.
				view.setOnClickListener(v -> {
					if (menuItemClickListener != null) {
						menuItemClickListener.onMenuItemClick(position, menu, index);
					}
					scrollTo(0, 0);
				});
				menuView.addView(view, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			}
			addView(menuView);
		}

		/**
		 * Replaces the content only when the adapter returned a different view. The content goes
		 * in at index 0 so the menu stays after it.
		 */
		void setContent(View view) {
			if (view != content) {
				if (content != null) {
					removeView(content);
				}
				content = view;
				addView(content, 0);
			}
		}

		/**
		 * Valid only after a measure pass; before that it is 0, so an unmeasured row can't be
		 * swiped open.
		 */
		int menuWidth() {
			return menuView.getMeasuredWidth();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			int height = content.getMeasuredHeight();
			// The menu takes its natural width from the item widths and exactly the content's
			// height.
			menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			content.layout(0, 0, r - l, b - t);
			// Lays the menu out just beyond the right edge, so it is hidden at scrollX 0 and fully
			// shown when scrollX equals its width.
			menuView.layout(r - l, 0, r - l + menuView.getMeasuredWidth(), b - t);
		}
	}

	/** The adapter as it is, each row in a Row. */
	private class MenuAdapter implements ListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses only a Row from the recycler. The wrapped adapter gets the Row's current
			// content as its convertView.
			Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
			row.setContent(adapter.getView(position, row.content, row));
			row.position = position;
			// Resets the scroll so a recycled row never shows the open menu of its earlier item.
			row.scrollTo(0, 0);
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// Reports a single view type, so any recycled Row can be reused whatever view type the
			// wrapped adapter gives.
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
