/*
 * Handles each club page for ActivityClubList, sharing page, lastPage, isLoading, clubList and
 * refreshLayout with ClubLoadMoreListener and ClubRefreshListener. Both listeners set isLoading
 * before they request; this callback clears it on success and on error, which lets scroll paging
 * run again.
 */
package com.evtalor.threebears.activity.match;

import com.evtalor.framework.system.ApiResponse;
import com.evtalor.framework.system.ResponseListener;
import com.evtalor.threebears.model.ClubListMatchEntity;
import com.evtalor.threebears.util.AppUtils;

import java.util.List;

/**
 * One page of Competition/teamList: page 1 replaces the list, later pages are appended. A page
 * with fewer than 20 clubs is the last one, and its number is kept in lastPage. Either way the
 * pull-to-refresh indicator is cleared.
 */
class ClubListCallback implements ResponseListener {

    private final ActivityClubList activity;

    ClubListCallback(ActivityClubList activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiResponse response) {
        AppUtils.hideLoading();
        activity.refreshLayout.setRefreshing(false);
        List<ClubListMatchEntity> list = response.parseList(ClubListMatchEntity.class);
        // Page 1 comes either from the first load or from a pull-to-refresh, which resets page to
        // 1, so the old rows are dropped before the new ones are added.
        if (activity.page == 1) {
            activity.clubList.clear();
        }
        activity.clubList.addAll(list);
        activity.adapter.notifyDataSetChanged();
        // Example: 20 clubs on page 2 move page to 3; 12 clubs set lastPage to 2, which blocks
        // scroll loads until a refresh resets it to 0.
        if (list.size() < 20) {
            activity.lastPage = activity.page;
        } else {
            activity.page++;
        }
        activity.isLoading = false;
    }

    @Override
    public void onError(Exception e) {
        AppUtils.hideLoading();
        activity.refreshLayout.setRefreshing(false);
        // page is not advanced on error, so the next scroll or refresh asks for the same page.
        activity.isLoading = false;
        activity.showToast(e.getMessage());
    }
}
