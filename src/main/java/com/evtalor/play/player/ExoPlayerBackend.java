/*
 * Adapts an engine from the ExoPlayer library to the MediaPlayerControl contract inherited through
 * BasePlayer. The constructor builds the user agent and a data-source factory, then initPlayer
 * creates the engine and hooks its callbacks. Those callbacks translate engine state numbers into
 * the base status field and the client listeners. setUrl picks a media source by file extension
 * and hands it to the engine. start, pause and seekTo are refused while there is no engine or
 * status is 0 or 6. release and reset drop the engine, and the next setUrl rebuilds it.
 */
package com.evtalor.play.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;

import com.evtalor.play.BasePlayer;
import com.evtalor.play.Logger2;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.b.e;
import com.google.android.exoplayer2.b.g;
import com.google.android.exoplayer2.c.s;
import com.google.android.exoplayer2.c_2;
import com.google.android.exoplayer2.d_2;
import com.google.android.exoplayer2.m_2;
import com.google.android.exoplayer2.n;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.b.f;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.d;
import com.google.android.exoplayer2.upstream.h;
import com.google.android.exoplayer2.upstream.j;
import com.google.android.exoplayer2.upstream.l;

import java.util.Map;

public class ExoPlayerBackend extends BasePlayer {

    private m_2 exoPlayer;
    private e trackSelector;

    /**
     * One static instance is shared by every ExoPlayerBackend and is passed to the factories only
     * when useBandwidthMeter is true.
     */
    private static final h BANDWIDTH_METER = new h();
    private d.a_2 dataSourceFactory;
    private String userAgent;

    /**
     * Cleared by setUrl, reset and release, so the next ready state counts as the first one and
     * onPrepared is reported once per source.
     */
    private boolean prepared;

    public ExoPlayerBackend(Context context) {
        super(context);
        Logger2.debug("ComponentExoPlayer", "ComponentExoPlayer()");
        // userAgent has to be assigned before buildDataSourceFactory, because the HTTP factory
        // built there captures its value.
        userAgent =  s.a(this.context, "ExoPlayerDemo");

        Logger2.debug("ComponentExoPlayer", "mUserAgent=" + userAgent);
        dataSourceFactory = buildDataSourceFactory(true);

        // The Surface is still null at this point, so the engine receives it later through
        // setSurface.
        initPlayer();
    }

    private void initPlayer(){
        Logger2.debug("ComponentExoPlayer", "createExoPlayer()");
        if(bufferingListener != null){
            bufferingListener.onAction();
        }
        com.google.android.exoplayer2.b.a_2.a_3 videoTrackSelectionFactory =
                new com.google.android.exoplayer2.b.a_2.a_3( BANDWIDTH_METER);
        trackSelector = new com.google.android.exoplayer2.b.c(handler, videoTrackSelectionFactory);
        trackSelector.a(new com.google.android.exoplayer2.b.h.a_2<e.a_2>() {
            @Override
            public void a(g<? extends e.a_2> mappedTrackInfo) {
            }
        });
        exoPlayer = com.google.android.exoplayer2.e.a(context, trackSelector, new c_2(), null, false);
        exoPlayer.a(new d_2.a_2() {
            @Override
            public void a(ExoPlaybackException error) {
                Logger2.error("ComponentExoPlayer", "onPlayerError(),msg=" + error.getMessage());
                // Every engine error reaches the client as onError with what and extra both 0; the
                // exception message goes only to the debug log.
                if(errorListener != null){
                    errorListener.onError(ExoPlayerBackend.this,0,0);
                }
            }

            @Override
            public void a() {
            }

            @Override
            public void a(n timeline, Object manifest) {
            }

            @Override
            public void a(boolean b, int state) {
                Logger2.debug("ComponentExoPlayer", "onPlayerStateChanged(),playWhenReady=" + b + ",playbackState=" + state);
                // playback state 3: ready
                if(state == 3){
                    // The first ready state after a setUrl sets status to 3, which unlocks start,
                    // pause and seekTo, and reports onPrepared. Later ready states report info
                    // 702, and only when the boolean argument is true.
                    if(!prepared){
                        status = 3;
                        prepared = true;
                        if(preparedListener != null){
                            Logger2.debug("ComponentExoPlayer", "onPlayerStateChanged(),onPrepared");
                            preparedListener.onPrepared(ExoPlayerBackend.this);
                        }
                    }else {
                        if (infoListener != null && b) {
                            // buffering end
                            infoListener.onInfo(ExoPlayerBackend.this, 702, 0);
                        }
                    }

                // playback state 2: buffering
                }else if(state == 2){
                    // Before the first ready state this state is ignored, so initial loading
                    // produces no 701.
                    if(prepared){
                        if (infoListener != null && b) {
                            // buffering start
                            infoListener.onInfo(ExoPlayerBackend.this, 701, 0);
                        }
                    }
                // playback state 4: ended
                }else if(state == 4){
                    // Unlike the Ijk backend, completion leaves status unchanged. Listeners here
                    // run directly inside the engine callback rather than being posted through the
                    // handler.
                    if (completionListener != null) {
                        completionListener.onCompletion(ExoPlayerBackend.this);
                    }
                }
            }

            @Override
            public void a(boolean isLoading) {
                Logger2.debug("ComponentExoPlayer", "onLoadingChanged(),isLoading=" + isLoading);
            }
        });
        exoPlayer.a(new m_2.b() {
            @Override
            public void d_() {
                Logger2.debug("ComponentExoPlayer", "onRenderedFirstFrame()");
            }

            @Override
            public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                Logger2.debug("ComponentExoPlayer", "onVideoSizeChanged(),w=" +width+",h="+height);
                if(videoSizeListener != null){
                    // Only width and height are forwarded. The last two arguments are always 0,
                    // and the rotation and pixel ratio are dropped.
                    videoSizeListener.onVideoSizeChanged(ExoPlayerBackend.this,width,height,0,0);
                }
            }

            @Override
            public void b() {
                Logger2.debug("ComponentExoPlayer", "onVideoTracksDisabled()");
            }
        });
        // initPlayer also runs from setUrl after release or reset, when a Surface set earlier must
        // be attached to the new engine.
        if (surface != null) {
            exoPlayer.a(surface);
        }
        // This is the same a(false) call that pause() issues; only start() issues a(true).
        exoPlayer.a(false);

    }

    private com.google.android.exoplayer2.source.e buildMediaSource2(Uri uri, String overrideExtension) {
        Logger2.debug("ComponentExoPlayer", "buildMediaSource(),url="+uri.toString()+",overrideExtension="+overrideExtension);
        // A non-empty overrideExtension is turned into a dot-prefixed name; otherwise the last
        // path segment decides. For example, a URL ending in /live/index.mpd gives type 0. setUrl
        // always passes null here, so only the path counts.
        int type = getContentType(!TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension
                : uri.getLastPathSegment());
        com.google.android.exoplayer2.source.e innerMediaSource;
        switch (type) {
            case 0:
                // Types 0 and 1 pass a factory built without the shared meter as the first
                // factory, and hand the metered dataSourceFactory to a second constructor.
                innerMediaSource = new com.google.android.exoplayer2.source.b.c(uri, buildDataSourceFactory(false),new f.a_2(dataSourceFactory),handler,null);
                break;
            case 1:
                innerMediaSource = new com.google.android.exoplayer2.source.smoothstreaming.d(uri, buildDataSourceFactory(false),
                            new com.google.android.exoplayer2.source.smoothstreaming.a_2.a_3(dataSourceFactory),
                            handler,null);
                break;
            case 2:
                innerMediaSource = new com.google.android.exoplayer2.source.c.f(uri, dataSourceFactory, handler, null);
                break;
            case 3:
                innerMediaSource = new ExtractorMediaSource(uri, dataSourceFactory,
                        new com.google.android.exoplayer2.extractor.c_2(), handler, null);
                break;
            default: {
                // A type outside 0 to 3 throws IllegalStateException instead of building a source.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
        return innerMediaSource;
    }

    // 0: DASH, 1: SmoothStreaming, 2: HLS, 3: other
    public int getContentType(String fileName) {
        // A null name falls back to 3. The checks run in order: a.mpd gives 0, and a.isml gives 1.
        // Any name containing m3u8 or M3u8 anywhere, even mid-segment, gives 2, while a case such
        // as M3U8 falls through to 3.
        if(fileName == null){
            return  3;
        }else if (fileName.endsWith(".mpd")) {
            return 0;
        } else if (fileName.endsWith(".ism") || fileName.endsWith(".isml")) {
            return 1;
        } else if (fileName.endsWith(".m3u8")||fileName.contains("m3u8")||fileName.contains("M3u8")) {
            return 2;
        } else{
            return 3;
        }
    }

    private d.a_2 buildDataSourceFactory(boolean useBandwidthMeter) {
        return new j(context,useBandwidthMeter ? BANDWIDTH_METER : null,buildHttpDataSourceFactory(useBandwidthMeter));
    }

    private HttpDataSource.a_2 buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return new l(userAgent, useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    @Override
    public int getVideoWidth() {
        // When there is no engine, or exoPlayer.l() returns null, width and height both read 0.
        return exoPlayer != null && exoPlayer.l() != null ? exoPlayer.l().i : 0;
    }

    @Override
    public int getVideoHeight() {
        return exoPlayer != null && exoPlayer.l() != null ? exoPlayer.l().j: 0;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
        if (exoPlayer != null) {
            Logger2.debug("ComponentExoPlayer", "setSurface()");
            exoPlayer.a(surface);
        }

    }

    @Override
    public void clearSurface() {
        if (exoPlayer != null) {
            exoPlayer.k();
        }
    }

    @Override
    public void setUrl(String url) {
        Logger2.debug("ComponentExoPlayer", "setUrl,url="+url);
        prepared = false;
        if(exoPlayer == null) {
            // After release or reset the engine is null, and it is rebuilt here with its callbacks
            // and the stored Surface.
            initPlayer();
        }else {
            // For an existing engine, the same k() call that clearSurface uses runs before the
            // stored Surface is set again.
            exoPlayer.k();
            exoPlayer.a(surface);
        }
        com.google.android.exoplayer2.source.e mediaSource = buildMediaSource2(Uri.parse(url), null);

        exoPlayer.a(mediaSource);
    }

    @Override
    public void setUrlWithHeaders(String url, Map<String, String> headers) {
        setUrl(url);
    }


    @Override
    public void start() {
        Logger2.debug("ComponentExoPlayer", "start()");
        // Ignored before the first ready state, because status is still 0. Once allowed, it sets
        // status to 1 so that isPlaying turns true.
        if (exoPlayer != null && status != 0 && status != 6) {
            exoPlayer.a(true);
            status = 1;
        }
    }

    @Override
    public void reset() {
        Logger2.debug("ComponentExoPlayer", "reset()");
        prepared = false;
        if (exoPlayer != null) {
            exoPlayer.d();
            // reset sets status 5 and drops the engine. release, which BasePlayer.stop also
            // reaches, leaves status as it was and drops the track selector too.
            status = 5;
            exoPlayer = null;
        }
    }

    @Override
    public void release() {
        Logger2.debug("ComponentExoPlayer", "release()");
        prepared = false;
        if (exoPlayer != null) {
            exoPlayer.d();
            exoPlayer = null;
            trackSelector = null;
        }
    }

    @Override
    public void pause() {
        Logger2.debug("ComponentExoPlayer", "pause()");
        if (exoPlayer != null && status != 0 && status != 6) {
            exoPlayer.a(false);
            status = 2;
        }

    }

    @Override
    public void seekTo(long pos) {
        // Like start and pause, seeking is refused while status is 0 or 6.
        if (exoPlayer != null && status != 0 && status != 6) {
            exoPlayer.a(pos);
        }
    }

    @Override
    public long getDuration() {
        // With no engine, duration, position and buffer percentage all read 0.
        return exoPlayer != null ? exoPlayer.g() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return exoPlayer != null ? exoPlayer.h() : 0;
    }

    @Override
    public long getTcpSpeed() {
        return 0;
    }

    @Override
    public void setSpeed(float speed) {

    }

    @Override
    public float getSpeed() {
        return 1.0f;
    }


    @Override
    public int getBufferPercentage() {
        return exoPlayer != null ? exoPlayer.j() : 0;
    }

}
