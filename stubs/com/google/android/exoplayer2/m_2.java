// Stand-in for ExoPlayer's simple player, named m_2 with the members the project calls (a, d, g, h,
// j, k, l). No registry serves ExoPlayer. There is no decoder: the player plays through the ijk
// stand-in's engine (tv.danmaku.ijk.media.player.IjkMediaPlayer), which opens the source to learn
// whether it plays and what it says of its length and picture size, then runs a clock. Events reach
// the listeners on the main looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class m_2 implements d_2 {

    private static final int STATE_IDLE = 1;
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_READY = 3;
    private static final int STATE_ENDED = 4;

    /** Video events. */
    public interface b {
        void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        /** The first frame was rendered. */
        void d_();

        /** The video tracks were disabled. */
        void b();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IjkMediaPlayer engine = new IjkMediaPlayer();
    private final List<d_2.a_2> listeners = new CopyOnWriteArrayList<d_2.a_2>();
    private b videoListener;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private Format format;
    private boolean released;

    m_2() {
        engine.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                format = new Format(mp.getVideoWidth(), mp.getVideoHeight());
                for (d_2.a_2 listener : listeners) {
                    listener.a(false);
                    listener.a(new n(), null);
                }
                playbackState = STATE_READY;
                if (playWhenReady) {
                    engine.start();
                }
                notifyState();
                if (videoListener != null && format != null) {
                    // Rotation 0 and pixel ratio 1 are always reported, where ExoPlayer passes the
                    // stream's own values; the first-frame event fires at once, though no frame is
                    // drawn.
                    videoListener.a(format.i, format.j, 0, 1f);
                    videoListener.d_();
                }
            }
        });
        engine.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                playbackState = STATE_IDLE;
                ExoPlaybackException error = new ExoPlaybackException("source error " + what + "," + extra);
                for (d_2.a_2 listener : listeners) {
                    listener.a(false);
                    listener.a(error);
                }
                // handled: no completion follows an error
                return true;
            }
        });
        engine.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                playbackState = STATE_ENDED;
                notifyState();
            }
        });
        engine.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                if (playbackState != STATE_BUFFERING || format == null) {
                    return;
                }
                playbackState = STATE_READY;
                if (playWhenReady) {
                    engine.start();
                }
                notifyState();
            }
        });
    }

    public void a(d_2.a_2 listener) {
        listeners.add(listener);
    }

    public void a(b listener) {
        videoListener = listener;
    }

    /** Nothing is drawn, so the surface is accepted and not used. */
    public void a(Surface surface) {
    }

    /** Prepares the source: buffering at once, then ready (or an error) once it has been opened. */
    public void a(com.google.android.exoplayer2.source.e mediaSource) {
        if (released) {
            return;
        }
        engine.reset();
        format = null;
        try {
            engine.setDataSource(mediaSource.getUri().toString());
        } catch (IOException e) {
            // setting a source only stores it
        }
        engine.prepareAsync();
        playbackState = STATE_BUFFERING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                for (d_2.a_2 listener : listeners) {
                    listener.a(true);
                }
                notifyState();
            }
        });
    }

    /** setPlayWhenReady: plays while ready, pauses otherwise. */
    public void a(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            this.playWhenReady = playWhenReady;
            return;
        }
        this.playWhenReady = playWhenReady;
        if (playbackState == STATE_READY) {
            if (playWhenReady) {
                engine.start();
            } else {
                engine.pause();
            }
        }
        notifyState();
    }

    /** seekTo: buffering until the seek completes, then ready again. */
    public void a(long positionMs) {
        // A seek before the source is ready is dropped, unlike ExoPlayer, which keeps a seek made
        // before or during preparation and applies it once the source is prepared.
        if (released || format == null) {
            return;
        }
        engine.pause();
        engine.seekTo(positionMs);
        playbackState = STATE_BUFFERING;
        for (d_2.a_2 listener : listeners) {
            listener.a();
        }
        notifyState();
    }

    /** release */
    public void d() {
        released = true;
        engine.release();
        listeners.clear();
        videoListener = null;
        handler.removeCallbacksAndMessages(null);
        playbackState = STATE_IDLE;
        format = null;
    }

    /** Clears the video surface; nothing is drawn, so there is nothing to clear. */
    public void k() {
    }

    /** duration in ms, 0 before the source is ready */
    public long g() {
        return engine.getDuration();
    }

    /** current position in ms */
    public long h() {
        return engine.getCurrentPosition();
    }

    /** buffered percentage: the whole source is at hand once it is ready */
    public int j() {
        return format != null ? 100 : 0;
    }

    /** the video format, null before the source is ready */
    public Format l() {
        return format;
    }

    private void notifyState() {
        for (d_2.a_2 listener : listeners) {
            listener.a(playWhenReady, playbackState);
        }
    }
}
