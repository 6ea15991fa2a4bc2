/*
 * Lock button handler for MediaContentView: each click flips the lock flag and swaps the icon to
 * match. It asks the controller to hold landscape while locked and to release it when unlocked.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.View;

import com.evtalor.threebears.R;

/**
 * 锁屏按钮：锁定横屏并隐藏控制条，再点解锁
 */
public class LockClickListener implements View.OnClickListener {
    private final MediaContentView content;

    public LockClickListener(MediaContentView content) {
        this.content = content;
    }

    @Override
    public void onClick(View v) {
        // The new state is computed once from isLocked, so the flag, the icon and the controller
        // all get the same value.
        boolean locked = !content.isLocked();
        content.setIsLock(locked);
        content.lockButton.setImageResource(locked ? R.drawable.icon_player_lock : R.drawable.icon_player_unlock);
        if (content.controller != null) {
            content.controller.setLandscape(locked);
        }
    }
}
