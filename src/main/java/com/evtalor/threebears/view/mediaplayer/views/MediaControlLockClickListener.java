/*
 * Lock button handler for MediaControlView: it flips the view's locked field, shows the matching
 * icon and reports the new state to the controller.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.View;

import com.evtalor.threebears.R;

/**
 * 锁屏按钮：切换锁定并交给控制器
 */
public class MediaControlLockClickListener implements View.OnClickListener {
    private final MediaControlView controlView;

    public MediaControlLockClickListener(MediaControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public void onClick(View v) {
        // The lock state lives only in controlView.locked, so every click reads and writes that
        // one field.
        controlView.locked = !controlView.locked;
        controlView.lockButton.setImageResource(controlView.locked ? R.drawable.icon_player_lock : R.drawable.icon_player_unlock);
        // With no controller, only the field and the icon change.
        if (controlView.controller != null) {
            controlView.controller.setLocked(controlView.locked);
        }
    }
}
