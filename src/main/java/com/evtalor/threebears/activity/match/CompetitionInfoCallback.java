/*
 * Loads a competition zone's data for ActivityMathZone: Gson parses the raw response data into
 * MatchInfo and stores it on the activity, and the album callback later reads album_list from it.
 * initViews depends on matchInfo being set first.
 */
package com.evtalor.threebears.activity.match;

import com.evtalor.framework.system.ApiResponse;
import com.evtalor.framework.system.ResponseListener;
import com.evtalor.threebears.model.MatchInfo;
import com.evtalor.threebears.util.AppUtils;
import com.google.gson.Gson;

/**
 * Competition/competitionInfo: the zone's data is kept in matchInfo and the page is built from
 * it.
 */
class CompetitionInfoCallback implements ResponseListener {

    private final ActivityMathZone activity;

    CompetitionInfoCallback(ActivityMathZone activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiResponse response) {
        AppUtils.hideLoading();
        // Each reply replaces any earlier matchInfo, including when the parse yields null.
        activity.matchInfo = new Gson().fromJson(response.data, MatchInfo.class);
        // A response without data leaves the page as the bare layout.
        if (activity.matchInfo != null) {
            activity.initViews();
        }
    }

    @Override
    public void onError(Exception e) {
        AppUtils.hideLoading();
        activity.showToast(e.getMessage());
    }
}
