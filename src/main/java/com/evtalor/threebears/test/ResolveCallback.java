/*
 * Takes a video resolution result for a TestActivity and writes it into that activity's videoUrl
 * and downloader fields.
 */
package com.evtalor.threebears.test;

import com.evtalor.framework.download.core.Downloader;
import com.evtalor.threebears.util.VideoResolver;

/**
 * TestActivity 的解析回调: 得到播放地址时用它替换要下载的地址, 并为页面创建下载队列
 */
class ResolveCallback implements VideoResolver.ResolveListener {

	private final TestActivity activity;

	ResolveCallback(TestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResolved(boolean success, String url) {
		if (success) {
			activity.videoUrl = url;
		}
		// Runs whether or not resolving succeeded, so after a failure the activity still gets a
		// new Downloader but keeps its earlier videoUrl.
		activity.downloader = new Downloader();
	}
}
