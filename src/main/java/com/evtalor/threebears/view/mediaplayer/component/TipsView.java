/*
 * Declares the player's tips layer, which is bound to a controller and a video and shows or hides
 * a buffering message and a seek hint with its position and direction.
 */
package com.evtalor.threebears.view.mediaplayer.component;

import com.evtalor.threebears.model.VideoPlay;
import com.evtalor.threebears.player.MediaController;

/**
 * 播放器提示视图，由 {@link com.evtalor.threebears.view.mediaplayer.views.ComponentControllerTips} 实现
 */
public interface TipsView {
    void setController(MediaController controller);

    void setVideoPlay(VideoPlay videoPlay);

    /**
     * 显示缓冲提示
     */
    void showBuffer(String msg);

    void hideBuffer();

    /**
     * 显示快进快退提示
     */
    void showSeek(long position, boolean forward);
}
