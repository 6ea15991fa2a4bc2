/*
 * Callback contract for download lifecycle events, each carrying the affected VideoCache; progress
 * adds an int and failure adds an error code.
 */
package com.evtalor.threebears.downloadvideos.downloadprocess;

import com.evtalor.threebears.downloadvideos.VideoCache;

public interface DownloadListener2 {
	void onWait(VideoCache videoCache);

	void onStart(VideoCache videoCache);

	void onCancel(VideoCache videoCache);

	void onPause(VideoCache videoCache);

	void onSuccess(VideoCache videoCache);

	void onProgress(VideoCache mCache, int progress);

	void onFailure(VideoCache videoCache, int error_code);
}
