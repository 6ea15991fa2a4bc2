/*
 * Paged video source for the player: loadPage reports a page's videos and total through
 * LoadCallback, and SimpleLoadCallback makes onFinished optional.
 */
package com.evtalor.threebears.player;

import com.evtalor.threebears.model.Video;

import java.util.List;

public interface VideoDataSource {
	
	interface LoadCallback {
		void onLoaded(List<Video> list, int total);
		void onFinished(boolean success);
	}

	int getPositionInPage();
	
	int getCount();
	
	int getCurrentPage();
	
	void loadPage(int id, LoadCallback callback);
	
	String[] getFormats();
	
	abstract class SimpleLoadCallback implements LoadCallback {

		@Override
		public void onFinished(boolean success) {}
	}
}
