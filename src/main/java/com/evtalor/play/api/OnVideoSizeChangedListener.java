/*
 * Callback that carries the new video width and height in pixels plus the sarNum and sarDen
 * values.
 */
package com.evtalor.play.api;

public interface OnVideoSizeChangedListener {
    void onVideoSizeChanged(MediaPlayerControl mediaPlayer, int width, int height, int sarNum, int sarDen);
}
