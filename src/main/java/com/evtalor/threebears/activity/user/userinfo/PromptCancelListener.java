package com.evtalor.threebears.activity.user.userinfo;

import android.app.Dialog;
import android.view.View;

import com.evtalor.threebears.view.ConfirmDialog;

/**
 * Cancels the delete prompt; nothing is removed.
 */
class PromptCancelListener implements ConfirmDialog.ButtonListener {

	private final ActivityUserPlayList activity;

	PromptCancelListener(ActivityUserPlayList activity) {
		this.activity = activity;
	}

	@Override
	public void onButtonClick(Dialog dialog, View view, String input) {
		dialog.dismiss();
	}
}
