package com.evtalor.threebears.activity.user.userinfo;

import android.view.View;
import android.widget.AdapterView;

import com.evtalor.threebears.R;

/**
 * A long press on a video asks the play list owner whether to delete it. The press is consumed
 * for everyone, so no item click follows it.
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

	private final ActivityUserPlayList activity;

	ItemLongClickListener(ActivityUserPlayList activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.isOwner) {
			// Kept until the prompt is confirmed; the confirm listener and onVideoDeleted both
			// index the list with it.
			activity.selectedIndex = position;
			activity.showPrompt(activity.getString(R.string.notice_delte_video_or_not));
		}
		return true;
	}
}
