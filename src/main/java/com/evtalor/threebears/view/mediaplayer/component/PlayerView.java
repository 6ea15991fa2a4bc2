/*
 * Declares the player screen that hosts the controls: it is bound to a controller and a video,
 * keeps the lock, danmaku and record buttons in step with whether the controls are shown, holds
 * the lock state, and exposes the GIF record button view.
 */
package com.evtalor.threebears.view.mediaplayer.component;

import android.view.View;

import com.evtalor.threebears.model.VideoPlay;
import com.evtalor.threebears.player.MediaController;

/**
 * 播放器界面，由 {@link com.evtalor.threebears.view.mediaplayer.views.MediaContentView} 实现
 */
public interface PlayerView {
    /**
     * 控制器须是 MediaControllerImpl
     */
    void setController(MediaController controller);

    void bindVideoPlay(VideoPlay play);

    /**
     * 控制条显示时更新锁屏、弹幕和录制按钮
     */
    void updatePlaybackControls(long position);

    /**
     * 控制条隐藏时更新锁屏、弹幕和录制按钮
     */
    void updateControlVisibility();

    void setControlsVisible(boolean visible);

    void setSendDanmakuVisible(boolean visible);

    void setIsLock(boolean locked);

    boolean isLocked();

    /**
     * 移除背景动画
     */
    void removeBackgroundView();

    /**
     * 显示播放出错的图片
     */
    void showPlayError();

    /**
     * Gif录制按钮
     */
    View getRecordView();
}
