package com.elvavik.icareall.swipemenulistview;

/** Fills the menu a row shows when it is swiped. */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
