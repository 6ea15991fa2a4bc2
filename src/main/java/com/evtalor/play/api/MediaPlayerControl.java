package com.evtalor.play.api;

import android.view.Surface;

import java.util.Map;

/**
 * Interface used for control Media player
 *
 */
public interface MediaPlayerControl {

    /**
     * Start playback.
     */
    void start();

    /**
     * Pause playback.
     */
    void pause();

    /**
     * Stop playback and release any resources associated with this player.
     */
    void stop();

    /**
     * Lifecycle step separate from stop(). The interface does not say how release2, reset2 and
     * stop differ in what they keep.
     */
    void release();

    void reset();

    /**
     * @return the duration in milliseconds.
     */
    long getDuration();

    /**
     * @return the current playback position in milliseconds.
     */
    long getCurrentPosition();

    /**
     * Seek to the specified offset in milliseconds from the start.
     *
     * @param positionInMs offset in milliseconds to seek to
     */
    void seekTo(long positionInMs);

    /**
     * Set url to MediaPlayer
     * @param url
     */
    void setUrl(String url);

    /**
     * Set url and headers to MediaPlayer
     * @param url
     * @param headers
     */
    void setUrlWithHeaders(String url, Map<String, String> headers);

    /**
     * @return Returns a percentage (0 - 100) of the content on local which has been buffered from the
     * content's source.
     */
    int getBufferPercentage();

    /**
     * @return true if MediaPlayer is working
     */
    boolean isPlaying();

    /**
     * Surface the video frames are rendered onto.
     */
    void setSurface(Surface surface);

    /**
     * Detaches the player from its surface.
     */
    void clearSurface();

    int getVideoWidth();

    int getVideoHeight();

    /**
     * Besides width and height, the listener gets the sample aspect ratio as the fraction sarNum /
     * sarDen.
     */
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnPreparedListener(OnPreparedListener onPreparedListener);

    void setOnCompletionListener(OnCompletionListener onCompletionListener);

    void setOnInfoListener(OnInfoListener onInfoListener);

    void setOnErrorListener(OnErrorListener onErrorListener);

    void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener);

    int getStatus();

    long getTcpSpeed();

    /**
     * Sets the playback rate multiplier that getSpeed() reports.
     */
    void setSpeed(float speed);

    float getSpeed();

}
