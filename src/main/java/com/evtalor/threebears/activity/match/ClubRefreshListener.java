/*
 * Resets the club list's paging state when the user pulls down.
 */
package com.evtalor.threebears.activity.match;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh starts again from page 1; the callback then replaces the list.
 */
class ClubRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final ActivityClubList activity;

    ClubRefreshListener(ActivityClubList activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.page = 1;
        // Clearing lastPage reopens the scroll paging that a short page had closed, and isLoading
        // stops a scroll from starting a second request meanwhile.
        activity.lastPage = 0;
        activity.isLoading = true;
        activity.requestData();
    }
}
