package com.evtalor.threebears.activity.user.userinfo;

import android.view.View;
import android.widget.AdapterView;

import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.util.AppUtils;

/**
 * A tap on a video plays it, with the play list as its album.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {

	private final ActivityUserPlayList activity;

	ItemClickListener(ActivityUserPlayList activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Video video = activity.adapter.getData().get(position);
		AppUtils.startActivity(activity, ActivityVideoPlay.class,
				ActivityVideoPlay.getSkipBundle(video.id, activity.playId, false, "111"));
	}
}
