/*
 * Declares the player header: it is bound to a controller and a video, switches full-screen
 * layout, is shown at a position or hidden, shows the last play record, and receives the
 * ChoiceListener that its loop button calls, select first and then apply.
 */
package com.evtalor.threebears.view.mediaplayer.interfaces;

import com.evtalor.threebears.model.RecentPlayHistory;
import com.evtalor.threebears.model.VideoPlay;
import com.evtalor.threebears.player.MediaController;

/**
 * 播放器头部，由 {@link com.evtalor.threebears.view.mediaplayer.views.ComponentTitle} 实现
 */
public interface TitleView {
    /**
     * 控制器须实现 TitleController
     */
    void setController(MediaController controller);

    void bindVideo(VideoPlay video);

    void setFullscreen(boolean fullscreen);

    void showTitle(long position);

    void hideTitle();

    /**
     * 显示上次播放记录
     */
    void showHistory(VideoPlay videoPlay, RecentPlayHistory recentPlayHistory);

    /**
     * 循环按钮的选择回调
     */
    void setChoiceInterface(ChoiceListener choiceListener);
}
