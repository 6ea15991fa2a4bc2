/*
 * Adapts IjkMediaPlayer to the MediaPlayerControl contract of BasePlayer. The constructor creates
 * the engine callbacks before the engine, because createPlayer registers those callback fields and
 * would otherwise register nulls. setUrlWithHeaders reuses or rebuilds the engine and starts an
 * asynchronous prepare. The engine callbacks then update status, hasError and bufferPercentage,
 * and post client listener calls through the inherited handler. start, pause and seekTo are
 * refused while status is 0 or 6, and release tears the engine down so the next URL creates a
 * fresh one.
 */
package com.evtalor.play.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;

import com.evtalor.play.BasePlayer;
import com.evtalor.play.Logger2;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkPlayerBackend extends BasePlayer {

    private IMediaPlayer mediaPlayer;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
    /**
     * Set by the error callback and cleared for each new URL. While it is true, the completion
     * callback neither sets status 7 nor notifies the client.
     */
    private boolean hasError;

    public IjkPlayerBackend(Context context) {
        super(context);
        Logger2.debug("ComponentIjkPlayer", "ComponentIjkPlayer()");
        createListeners();
        createPlayer();
    }

    @Override
    public void setUrl(String url) {
        // Delegating with null headers makes setUrlWithHeaders use the plain string overload of
        // setDataSource.
        setUrlWithHeaders(url,null);
    }

    @Override
    public void setUrlWithHeaders(String url, Map<String, String> headers) {
        // A null or empty URL is ignored without changing any state.
        if (!TextUtils.isEmpty(url)) {
            hasError = false;
            dataSource = url;
            if (mediaPlayer == null) {
                createPlayer();
            } else {
                // A reused engine is reset and then given the same options and the stored Surface
                // again before the new data source is set.
                mediaPlayer.reset();
                configureOptions((IjkMediaPlayer) mediaPlayer);
                mediaPlayer.setSurface(surface);
            }
            try {
                if (headers != null) {
                    // Only the header variant parses the URL into a Uri and needs the Context.
                    mediaPlayer.setDataSource(context, Uri.parse(dataSource), headers);
                } else {
                    mediaPlayer.setDataSource(url);
                }
                // prepareAsync returns at once; the prepared callback arrives later and moves
                // status on.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                // A failing setDataSource or prepareAsync goes through the same internal error
                // callback the engine uses, with what 1 and extra 0. As a result, hasError is set,
                // status becomes 6 and the client onError is posted.
                status = 6;
                if (onErrorListener != null) {
                    onErrorListener.onError(mediaPlayer, 1, 0);
                }

            }
        }
    }

    @Override
    public void start() {
        // Before the first prepare, status is 0 and the call is dropped. Success sets 1, the only
        // value isPlaying accepts.
        if (mediaPlayer != null && status != 0 && status != 6) {
            mediaPlayer.start();
            status = 1;
        }

    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            // After this, status is 5 and the engine is null. The audio focus requested in
            // createPlayer and the native profiling begun there are ended here, and the next
            // setUrl creates a new engine.
            mediaPlayer.reset();
            mediaPlayer.release();
            status = 5;
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            manager.abandonAudioFocus(null);
            mediaPlayer = null;
            IjkMediaPlayer.native_profileEnd();
        }
    }

    @Override
    public void reset() {
        if (mediaPlayer != null) {
            // Unlike release, reset keeps the engine object, so the next setUrl resets and reuses
            // it. Status becomes 4, which start, pause and seekTo still accept.
            mediaPlayer.reset();
            status = 4;
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && status != 0 && status != 6) {
            mediaPlayer.pause();
            status = 2;
        }
    }

    @Override
    public void seekTo(long pos) {
        if (mediaPlayer != null && status != 0 && status != 6) {
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public long getDuration() {
        // Status is 0 only before the first prepare or error, and during that time these methods
        // read 0 without querying the engine.
        return mediaPlayer != null && status!=0 ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer != null && status!=0 ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getTcpSpeed() {
        // The casts hold because createPlayer, the only place mediaPlayer is given an engine,
        // always builds an IjkMediaPlayer.
        return mediaPlayer == null ? 0 : ((IjkMediaPlayer)mediaPlayer).getTcpSpeed();
    }

    @Override
    public int getBufferPercentage() {
        // Returns the last percent stored by the buffering callback; createPlayer resets it to 0
        // for each new engine.
        return bufferPercentage;
    }

    @Override
    public void setSpeed(float speed) {
        if(mediaPlayer != null) {
            ((IjkMediaPlayer)mediaPlayer).setSpeed(speed);
        }
    }

    @Override
    public float getSpeed() {
        return mediaPlayer != null ? ((IjkMediaPlayer)mediaPlayer).getSpeed(0) : 1.0f;
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public void setSurface(Surface surface) {
        Logger2.debug("ComponentIjkPlayer", "setSurface");
        this.surface = surface;
        // Storing the Surface even when there is no engine lets createPlayer and setUrlWithHeaders
        // apply it later.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        } else {
            Logger2.error("ComponentIjkPlayer", "setSurface,the mIjkPlayer is null");
        }
    }

    @Override
    public void clearSurface() {
        if(mediaPlayer != null){
            mediaPlayer.setSurface(null);
        }
    }

    private void createListeners(){
        onPreparedListener = new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                Logger2.debug("ComponentIjkPlayer", "onPrepared");
                // Status is set to 3 so that pause() passes its guard. pause then sets status 2,
                // so a freshly prepared source stays paused until start() is called, in line with
                // the start-on-prepared option of 0.
                status = 3;
                pause();
                if (preparedListener != null) {
                    // Client listeners are posted to the handler's thread rather than called
                    // inside the engine callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            preparedListener.onPrepared(IjkPlayerBackend.this);
                        }
                    });
                }
            }
        };
        onBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                // The value is stored only; no client listener is told about buffering progress.
                bufferPercentage = percent;
            }
        };
        onErrorListener = new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(final IMediaPlayer mp, final int what, final int extra) {
                Logger2.error("ComponentIjkPlayer", "onError,what=" + what + ",extra=" + extra);
                hasError = true;
                status = 6;
                if (errorListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            errorListener.onError(IjkPlayerBackend.this, what, extra);
                        }
                    });

                }
                // Returning false reports the error as unhandled. Under the MediaPlayer-style
                // contract the engine may follow it with a completion callback, which hasError
                // then suppresses.
                return false;
            }
        };
        onCompletionListener = new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                Logger2.debug("ComponentIjkPlayer", "onCompletion");

                if (!hasError) {
                    status = 7;
                    if (completionListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                completionListener.onCompletion(IjkPlayerBackend.this);
                            }
                        });

                    }
                }
            }
        };
        onInfoListener = new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, final int what, final int extra) {
                Logger2.debug("ComponentIjkPlayer", "onInfo,native,what=" + what + ",extra=" + extra);
                if (infoListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            infoListener.onInfo(IjkPlayerBackend.this, what, extra);
                        }
                    });

                }
                // Every engine info code is forwarded unchanged, and false is returned to the
                // engine.
                return false;
            }
        };
        onSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                Logger2.debug("ComponentIjkPlayer", "onSeekComplete");
                if (seekCompleteListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            seekCompleteListener.onSeekComplete(IjkPlayerBackend.this);
                        }
                    });

                }
            }
        };

        onVideoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, final int width, final int height, final int sar_num, final int sar_den) {
                Logger2.debug("ComponentIjkPlayer", "onVideoSizeChanged,w=" +width+",h="+height+",sar_num="+sar_num+",sar_den="+sar_den);
                if (videoSizeListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The sample aspect numerator and denominator are passed through,
                            // unlike the Exo backend, which sends zeros.
                            videoSizeListener.onVideoSizeChanged(IjkPlayerBackend.this,width,height,sar_num,sar_den);
                        }
                    });
                }
            }
        };
    }

    private void createPlayer() {
        // The native libraries are loaded once per process before the first IjkMediaPlayer is
        // constructed.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
        // The native log level follows Logger2.debugEnabled as it is read at the moment this
        // engine is created.
        if (!Logger2.debugEnabled) {
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);
        } else {
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);
        }
        configureOptions(ijkMediaPlayer);
        mediaPlayer = ijkMediaPlayer;
        mediaPlayer.setOnPreparedListener(onPreparedListener);
        mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        mediaPlayer.setOnErrorListener(onErrorListener);
        mediaPlayer.setOnInfoListener(onInfoListener);
        mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
        mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
        bufferPercentage = 0;
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Audio focus is requested with no focus-change listener, so focus changes are not
        // reported back; release abandons it the same way.
        manager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // At construction the Surface field has not been set yet, so this only logs; setSurface
        // supplies the Surface later.
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        } else {
            Logger2.error("ComponentIjkPlayer", "surface is null");
        }
    }

    private void configureOptions(IjkMediaPlayer ijkMediaPlayer){
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "safe", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "protocol_whitelist", "ffconcat,file,http,https");
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,"protocol_whitelist", "concat,http,tcp,https,tls,file");
        // start-on-prepared 0 works together with the pause() call in the prepared callback, so a
        // prepared source waits for start().
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "seek2any", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "User-Agent", "Mozilla/5.0 AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36");
    }


}
