/*
 * Scroll trigger for the club list, working on the same page state as ClubListCallback and
 * ClubRefreshListener.
 */
package com.evtalor.threebears.activity.match;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page of clubs when the list is scrolled down to its last row, unless a
 * request is running or the last page has arrived.
 */
class ClubLoadMoreListener extends RecyclerView.OnScrollListener {

    private final ActivityClubList activity;
    private final LinearLayoutManager layoutManager;

    ClubLoadMoreListener(ActivityClubList activity, LinearLayoutManager layoutManager) {
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Fires only on a downward scroll that shows the final row while no request is pending and
        // lastPage is still 0. For example, with 40 clubs a last visible position of 39 gives 39 +
        // 1 == 40.
        if (dy > 0 && !activity.isLoading && activity.lastPage == 0
                && layoutManager.findLastVisibleItemPosition() + 1 == layoutManager.getItemCount()) {
            // Marked before requestData so that repeated scroll events do not send the same page
            // twice.
            activity.isLoading = true;
            activity.requestData();
        }
    }
}
