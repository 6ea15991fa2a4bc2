/*
 * Declares the player's gesture layer, which receives a controller, the current video, and a
 * full-screen flag that decides whether gestures respond.
 */
package com.evtalor.threebears.view.mediaplayer.component;

import com.evtalor.threebears.model.VideoPlay;
import com.evtalor.threebears.player.MediaController;

/**
 * 播放器手势视图，由 {@link com.evtalor.threebears.view.mediaplayer.views.ComponentControllerGestures} 实现
 */
public interface GestureView {
    /**
     * 控制器须实现 ComponentControllerGestures.GestureControl
     */
    void setController(MediaController controller);

    void setVideoPlay(VideoPlay videoPlay);

    /**
     * 全屏时才响应手势
     */
    void setFullScreen(boolean enabled);
}
