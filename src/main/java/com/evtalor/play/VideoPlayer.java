/*
 * Contract for a video view that renders a player. It attaches and detaches a PlayerEventListener,
 * which receives ready, size and info events along with a PlayerHolder. It also exposes its
 * Android View and accepts an aspect-ratio mode or explicit video dimensions.
 */
package com.evtalor.play;

import android.view.View;

import com.evtalor.play.api.MediaPlayerControl;

public interface VideoPlayer {

    interface PlayerEventListener {

        void onPlayerReady(PlayerHolder holder);

        void onVideoSizeChanged(PlayerHolder holder, int width, int height, int pixelWidthHeightRatio);

        void onPlayerInfo(PlayerHolder holder, int what, int extra);
    }

    interface PlayerHolder {
        void setPlayer(MediaPlayerControl player);

        VideoPlayer getPlayer();
    }


    void attachPlayer(PlayerEventListener playerHolder);

    void detachPlayer(PlayerEventListener holder);

    View getView();

    void setAspectRatio(int aspectRatio);

    void setVideoSize(int aspectRatioWidth, int aspectRatioHeight);


}
