/*
 * Receives an empty menu; items added, in order, become the row's buttons from left to right.
 */
package com.evtalor.threebears.view.pullToRefreshSwipeMenuListView;

/**
 * Fills the swipe menu of a row with its items; called once for every row view the list creates.
 */
public interface MenuCreator {

    void create(SwipeMenu menu);
}
