package com.pelbera.swipemenulistview;

/**
 * Fills the menu that a left swipe reveals on a row. PullToRefreshSwipeMenuListView calls it once
 * for every row view it builds.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
