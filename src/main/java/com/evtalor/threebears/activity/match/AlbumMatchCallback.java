/*
 * Handles the reply to an album request on the match zone screen by writing straight into
 * ActivityMathZone's package-visible fields: matchInfo, albumAdapter, moreValueView, selectedAlbum
 * and popup. The title it shows comes from selectedAlbum, which holds whatever WheelChangeListener
 * last wrote.
 */
package com.evtalor.threebears.activity.match;

import com.evtalor.framework.system.ApiResponse;
import com.evtalor.framework.system.ResponseListener;
import com.evtalor.threebears.util.AppUtils;

/**
 * Competition/albumMatch: the matches of the album chosen in the popup replace the list, the
 * label shows that album's title and the popup closes.
 */
class AlbumMatchCallback implements ResponseListener {

    private final ActivityMathZone activity;

    AlbumMatchCallback(ActivityMathZone activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiResponse response) {
        AppUtils.hideLoading();
        activity.matchInfo.album_match_list = response.parseList(Object.class);
        activity.albumAdapter.setData(activity.matchInfo.album_match_list);
        // Reads album_list at selectedAlbum, so matchInfo must still hold the album list the wheel
        // was built from.
        activity.moreValueView.setText(activity.matchInfo.album_list.get(activity.selectedAlbum).title);
        // A null popup is skipped, so the list and the label still update.
        if (activity.popup != null) {
            activity.popup.dismiss();
        }
    }

    @Override
    public void onError(Exception e) {
        AppUtils.hideLoading();
        activity.showToast(e.getMessage());
    }
}
