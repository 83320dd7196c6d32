package com.elvavik.icareall.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The items a swiped row shows, left to right. */
public class SwipeMenu {
	private final List<SwipeMenuItem> items = new ArrayList<>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
