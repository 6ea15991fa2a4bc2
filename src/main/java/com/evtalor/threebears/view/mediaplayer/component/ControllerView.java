/*
 * Declares the player's bottom control bar: it receives a controller and a video, switches between
 * landscape and portrait layouts, is shown with a playback position or hidden, toggles between
 * pause and play icons, and is told when the format changes.
 */
package com.evtalor.threebears.view.mediaplayer.component;

import com.evtalor.threebears.model.VideoPlay;
import com.evtalor.threebears.player.MediaController;

/**
 * 播放器底部控制条，由 {@link com.evtalor.threebears.view.mediaplayer.views.ComponentControllerBottom} 实现
 */
public interface ControllerView {
    /**
     * 控制器须实现 ComponentControllerBottom.Controller
     */
    void setController(MediaController controller);

    /**
     * 绑定视频，为空时只清空当前视频
     */
    void bindVideo(VideoPlay video);

    void setLandscape(boolean landscape);

    /**
     * 显示控制条并更新进度
     */
    void showAndUpdate(long position);

    void hide();

    /**
     * 显示暂停图标（正在播放）
     */
    void showPauseIcon();

    /**
     * 显示播放图标（已暂停）
     */
    void showPlayIcon();

    /**
     * 清晰度改变
     */
    void updateVideoFormat(boolean change, String format);
}
