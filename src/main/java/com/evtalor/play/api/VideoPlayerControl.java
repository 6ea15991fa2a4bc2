/*
 * Extends media playback control with screen orientation, aspect ratio and access to the control
 * and special overlay containers.
 */
package com.evtalor.play.api;

import android.widget.FrameLayout;

public interface VideoPlayerControl extends MediaPlayerControl {
    void setScreenLandscape(boolean screenLandscape);

    FrameLayout getControlViewContainer();

    void setAspectRatio(int aspectRatio);

    FrameLayout getSpecialView();

}
