/*
 * Declares what a player control layer offers: binding a controller and a video, switching full
 * screen, reporting lock state and setting the lock view's visibility, removing the background
 * animation, and showing an error image.
 */
package com.evtalor.threebears.view.mediaplayer.component;

import com.evtalor.threebears.model.VideoPlay;
import com.evtalor.threebears.player.MediaController;

/**
 * 播放器控制层，由 {@link com.evtalor.threebears.view.mediaplayer.views.MediaControlView} 实现
 */
public interface ControlLayerView {
    /**
     * 控制器须实现 MediaControlView.ControlBinder
     */
    void setController(MediaController controller);

    void setVideoPlay(VideoPlay videoPlay);

    void setFullScreen(boolean full);

    /**
     * 是否锁定
     */
    boolean isLocked();

    /**
     * 移除背景动画
     */
    void removeBackground();

    void setLockViewVisibility(int visibility);

    /**
     * 显示播放出错的图片
     */
    void showError();
}
