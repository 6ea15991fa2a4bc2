package com.evtalor.threebears.activity.user.userinfo;

import android.view.View;

import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

/**
 * Paging of the play list videos: both a refresh and a load-more ask the presenter for the page
 * the layout counts to next.
 */
class RefreshListener implements AutoLoadRefreshLayout.OnAutoRefreshListener {

	private final ActivityUserPlayList activity;

	RefreshListener(ActivityUserPlayList activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.presenter.loadVideos(activity, activity.refreshLayout.getPageCount(), activity.playId);
	}

	@Override
	public void onLoadMore(AutoLoadRefreshLayout container, View listView, int nextPageNum) {
		activity.presenter.loadVideos(activity, activity.refreshLayout.getPageCount(), activity.playId);
	}
}
