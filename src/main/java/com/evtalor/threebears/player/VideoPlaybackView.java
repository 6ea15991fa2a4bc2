/*
 * Contract for a view that plays a Video with a bottom bar, pauses it and reports orientation.
 */
package com.evtalor.threebears.player;

import android.view.ViewGroup;

import com.evtalor.threebears.model.Video;

public interface VideoPlaybackView
{
    public void playVideo(Video video, ViewGroup bottomBar);

        public void pauseVideo();

        public boolean isLanscape();
}
