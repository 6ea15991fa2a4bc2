package com.evtalor.threebears.activity.user.userinfo;

import android.app.Dialog;
import android.view.View;

import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.view.ConfirmDialog;

/**
 * Confirms the delete prompt: the video at the long-pressed row is removed from the play list.
 * The presenter reports the removal through onVideoDeleted.
 */
class PromptConfirmListener implements ConfirmDialog.ButtonListener {

	private final ActivityUserPlayList activity;

	PromptConfirmListener(ActivityUserPlayList activity) {
		this.activity = activity;
	}

	@Override
	public void onButtonClick(Dialog dialog, View view, String input) {
		Video video = activity.adapter.getData().get(activity.selectedIndex);
		activity.presenter.removeVideo(activity, video.id, activity.playId);
		dialog.dismiss();
	}
}
