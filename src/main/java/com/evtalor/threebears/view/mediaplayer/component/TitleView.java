/*
 * Declares the player's title bar: it is bound to a controller and a video, switches full-screen
 * layout, is shown with a position or hidden, and can show the last play record for a video.
 */
package com.evtalor.threebears.view.mediaplayer.component;

import com.evtalor.threebears.model.RecentPlayHistory;
import com.evtalor.threebears.model.VideoPlay;
import com.evtalor.threebears.player.MediaController;

/**
 * 播放器标题栏，由 {@link com.evtalor.threebears.view.mediaplayer.views.ComponentControllerTitle} 实现
 */
public interface TitleView {
    /**
     * 控制器须实现 ComponentControllerTitle.TitleControl
     */
    void setController(MediaController controller);

    void setVideoPlay(VideoPlay videoPlay);

    void setFullScreen(boolean fullScreen);

    void show(long position);

    void hide();

    /**
     * 显示上次播放记录
     */
    void showHistory(VideoPlay videoPlay, RecentPlayHistory record);
}
