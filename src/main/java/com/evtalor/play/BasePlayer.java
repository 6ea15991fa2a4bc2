/*
 * Shared base for the two player backends. It holds the state that both ExoPlayerBackend and
 * IjkPlayerBackend read and write: the data source, the Surface, the buffer percentage, an integer
 * status and the client listeners. Each subclass drives its own engine and updates these fields
 * from that engine's callbacks. Clients register listeners through the setters here, and the
 * backends invoke them when their engines report events.
 */
package com.evtalor.play;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

import com.evtalor.play.api.MediaPlayerControl;
import com.evtalor.play.api.OnActionListener;
import com.evtalor.play.api.OnCompletionListener;
import com.evtalor.play.api.OnErrorListener;
import com.evtalor.play.api.OnInfoListener;
import com.evtalor.play.api.OnPreparedListener;
import com.evtalor.play.api.OnSeekCompleteListener;
import com.evtalor.play.api.OnVideoSizeChangedListener;

public abstract class BasePlayer implements MediaPlayerControl {
    private static final String TAG = BasePlayer.class.getSimpleName();

    protected String dataSource;
    /**
     * Integer state code written by the subclasses. Only the value 1, which start() sets, counts
     * as playing in isPlaying(). It begins at 0, and both backends ignore start, pause and seek
     * while it is 0 or 6.
     */
    protected int status = 0;
    protected Context context;
    protected Handler handler;
    protected Surface surface;
    protected int bufferPercentage;

    protected OnPreparedListener preparedListener;
    protected OnCompletionListener completionListener;
    protected OnSeekCompleteListener seekCompleteListener;
    protected OnErrorListener errorListener;
    protected OnInfoListener infoListener;
    protected OnVideoSizeChangedListener videoSizeListener;
    protected OnActionListener bufferingListener;

    public BasePlayer(Context context) {
        this.context = context;
        // A Handler built without a Looper argument is bound to the Looper of the constructing
        // thread, so the player must be created on a thread that has one. The Ijk backend posts
        // its listener callbacks through it.
        handler = new Handler();
    }

    @Override
    public int getStatus() {
        return status;
    }

    /**
     * Stopping ends playback and frees the backend, the same as release.
     */
    @Override
    public void stop() {
        release();
    }

    @Override
    public boolean isPlaying() {
        return status == 1;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        this.infoListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        this.videoSizeListener = listener;
    }
}
