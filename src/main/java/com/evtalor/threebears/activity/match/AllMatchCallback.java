/*
 * Receives each page of the all-competitions list and updates ActivityAllMatch's shared paging
 * state: page, lastPage, isLoading and matchList. AllMatchLoadMoreListener sets isLoading before
 * it calls requestData, and this callback clears it on success and on error, so only one page
 * request runs at a time.
 */
package com.evtalor.threebears.activity.match;

import com.evtalor.framework.system.ApiResponse;
import com.evtalor.framework.system.ResponseListener;
import com.evtalor.threebears.model.AllMatchListEntity;
import com.evtalor.threebears.util.AppUtils;

import java.util.List;

/**
 * One page of Competition/competitionList: page 1 replaces the list, later pages are appended.
 * A page with fewer than 20 entries is the last one, and its number is kept in lastPage.
 */
class AllMatchCallback implements ResponseListener {

    private final ActivityAllMatch activity;

    AllMatchCallback(ActivityAllMatch activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiResponse response) {
        AppUtils.hideLoading();
        List<AllMatchListEntity> list = response.parseList(AllMatchListEntity.class);
        if (activity.page == 1) {
            activity.matchList.clear();
        }
        activity.matchList.addAll(list);
        activity.adapter.notifyDataSetChanged();
        // Example: page 3 returns 20 entries, so page becomes 4 for the next scroll; if it returns
        // 7, lastPage becomes 3 and, being non-zero, stops further loads.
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
        // isLoading is cleared and page is left as it was, so the next scroll to the end asks for
        // the same page again.
        activity.isLoading = false;
        activity.showToast(e.getMessage());
    }
}
