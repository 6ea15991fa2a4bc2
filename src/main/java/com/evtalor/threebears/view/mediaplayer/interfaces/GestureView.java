/*
 * Declares a gesture layer that is bound to a controller and a video and whose gestures are
 * enabled or disabled all at once.
 */
package com.evtalor.threebears.view.mediaplayer.interfaces;

import com.evtalor.threebears.model.VideoPlay;
import com.evtalor.threebears.player.MediaController;

/**
 * 播放器手势视图，由 {@link com.evtalor.threebears.view.mediaplayer.views.ComponentGestures} 实现
 */
public interface GestureView {
    /**
     * 控制器须实现 GestureController
     */
    void setController(MediaController controller);

    void bindVideo(VideoPlay video);

    void setGesturesEnabled(boolean enabled);
}
