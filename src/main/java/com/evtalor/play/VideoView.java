/*
 * Hosts video playback inside a FrameLayout. It picks a playback backend and a render view, stacks
 * a cover image, a special-view container and a control container above the render view, and
 * forwards playback calls to the backend. initView builds the render view before the player. So
 * initPlayer binds a surface only if renderCallback has already recorded one; otherwise
 * onSurfaceCreated binds it later. Backend events pass through fixed relay listeners to whichever
 * user listeners are set at that moment. Playback calls also change the host window's
 * keep-screen-on flag, which requires the view's context to be an Activity.
 */
package com.evtalor.play;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evtalor.play.api.MediaPlayerControl;
import com.evtalor.play.api.OnCompletionListener;
import com.evtalor.play.api.OnErrorListener;
import com.evtalor.play.api.OnInfoListener;
import com.evtalor.play.api.OnPreparedListener;
import com.evtalor.play.api.OnSeekCompleteListener;
import com.evtalor.play.api.OnVideoSizeChangedListener;
import com.evtalor.play.api.VideoPlayerControl;
import com.evtalor.play.player.ExoPlayerBackend;
import com.evtalor.play.player.IjkPlayerBackend;

import java.util.Map;

/**
 * Acts as the view-level VideoPlayerControl; most playback and query calls go straight to the
 * current backend in player.
 */
public class VideoView extends FrameLayout implements VideoPlayerControl {
    private FrameLayout controlContainer;//控制台容器
    private FrameLayout specialView;//专属视图容器

    // 100: IjkPlayerBackend, 101: ExoPlayerBackend
    private int playerType = 100;
    /**
     * Created by initPlayer from playerType and replaced whenever setPlayer switches type; most
     * callers null-check it first.
     */
    private MediaPlayerControl player;
    // 0: SurfaceRenderView, 1: TextureRenderView
    private int renderType = 1;
    /**
     * Handed to every new render view in setRenderView and updated by setAspectRatio, so swapping
     * the render keeps the same mode.
     */
    private int aspectRatio = 4;

    /**
     * Kept for building the child views in initView and the cover image.
     */
    private Context context;

    /**
     * Last size read from the player in the size-change relay; zero until then. setRenderView
     * reapplies it to a new render view only when both dimensions are positive.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Current render view; renderCallback compares each holder against it to ignore events from a
     * view that has been replaced.
     */
    private RenderView renderView;
    /**
     * Latest surface holder delivered to renderCallback, kept so that a player built later by
     * initPlayer can be bound at once. onSurfaceDestroyed does not reset it.
     */
    private RenderView.RenderSurface renderSurface;

    /**
     * Cover image shown until the first size change; set to null once removed, after which
     * getVideoImageView returns null.
     */
    private ImageView videoImageView;

    /**
     * User listeners, read only when an event arrives through the relays in initPlayer; a null
     * field means that event is dropped.
     */
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;

    /**
     * Every constructor chain ends here or in the four-argument form, so initView runs exactly
     * once per instance.
     */
    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Usable only from API 21, where FrameLayout gained the four-argument constructor.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }



    /**
     * Child order sets the stacking: render view at the bottom, then the cover image, the special
     * view and the control container on top.
     */
    private void initView() {
        //统一处理渲染器
        setRender(renderType);
        initVideoImageView();//初始化视频画面封面图
        setBackgroundColor(Color.BLACK);

        // Runs after setRender, so any surface the render view has already reported can be bound
        // at the end of initPlayer.
        initPlayer();//初始化播放器

        specialView = new FrameLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        specialView.setLayoutParams(layoutParams);
        addView(specialView);
        controlContainer = new FrameLayout(context);
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        controlContainer.setLayoutParams(layoutParams2);
        addView(controlContainer);

        //input,key event
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    //初始化视频画面封面图
    private void initVideoImageView() {
        videoImageView = new ImageView(context);
        // FIT_XY stretches the cover to fill the view without keeping its proportions.
        videoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(videoImageView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ImageView getVideoImageView() {
        return videoImageView;
    }

    /**
     * Builds the backend for playerType and installs one relay per event. Because the relays stay
     * fixed, the setOn...Listener methods here only swap the target fields.
     */
    private void initPlayer() {
        switch (playerType) {
            case 100:
                player = new IjkPlayerBackend(getContext());
                break;
            case 101:
                player = new ExoPlayerBackend(getContext());
                break;
            default:
                break;
        }
        player.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayerControl p) {
                if (preparedListener != null) preparedListener.onPrepared(p);
            }
        });
        player.setOnInfoListener(new OnInfoListener() {
            @Override
            public void onInfo(MediaPlayerControl p, int arg1, int arg2) {
                if (infoListener != null) infoListener.onInfo(p, arg1, arg2);

            }
        });
        player.setOnSeekCompleteListener(new OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayerControl p) {
                if (seekCompleteListener != null)seekCompleteListener.onSeekComplete(p);
            }
        });
        player.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(MediaPlayerControl p, int arg1, int arg2) {
                if (errorListener != null) errorListener.onError(p, arg1, arg2);
            }
        });
        player.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayerControl p) {
                if (completionListener != null) completionListener.onCompletion(p);
            }
        });
        player.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayerControl p, int width, int height,
                                           int sarNum, int sarDen) {
                Logger2.debug("VideoView", "onVideoSizeChanged(),w=" +
                                width + ",h=" + height);
                // Width and height come from the player, not from the callback arguments. A zero
                // dimension skips the layout update, but the cover is still removed below.
                videoWidth = p.getVideoWidth();
                videoHeight = p.getVideoHeight();
                if (videoWidth != 0 && videoHeight != 0) {
                    if (renderView != null) {
                        renderView.setVideoSize(videoWidth, videoHeight);
                    }
                    requestLayout();
                }
                // the cover image is removed once the video has a size
                if (videoImageView != null) {
                    // The cover is removed and nulled only while it is still attached, so later
                    // size changes skip this block.
                    if (videoImageView.getParent() != null) {
                        ((ViewGroup) videoImageView.getParent()).removeView(videoImageView);
                        videoImageView = null;
                    }
                }

            }
        });

        // Binds right away when renderCallback already holds a surface, for example when setPlayer
        // rebuilds the backend after the surface exists.
        if (renderSurface != null) {
            bindSurface(player, renderSurface);
        }
    }

    /**
     * Registered on every render view that setRenderView installs. Each handler stores holder in
     * renderSurface before checking that it belongs to the current render view, and only
     * onSurfaceCreated binds the player.
     */
    private RenderView.RenderCallback renderCallback = new RenderView.RenderCallback() {

        @Override
        public void onSurfaceChanged(RenderView.RenderSurface holder, int format, int width, int height) {
            renderSurface = holder;
            Log.d("VideoView", "onSurfaceChanged,int format=" + format + ",w=" + width + ",h=" + height);
            if (holder.getRenderView() != renderView) {
                Log.e("VideoView", "onSurfaceChanged: unmatched render callback\n");
                return;
            }
        }

        @Override
        public void onSurfaceCreated(RenderView.RenderSurface holder, int width, int height) {
            renderSurface = holder;
            Log.d("VideoView", "onSurfaceCreated,w=" + width + ",h=" + height);
            if (holder.getRenderView() != renderView) {
                Log.e("VideoView", "onSurfaceCreated: unmatched render callback\n");
                return;
            }
            if (player != null) bindSurface(player, holder);
        }

        @Override
        public void onSurfaceDestroyed(RenderView.RenderSurface holder) {
            Log.d("VideoView", "onSurfaceDestroyed");
            // The player's surface is cleared before the ownership check, so this happens when any
            // registered render view's surface is destroyed.
            if (player != null) {
                player.clearSurface();
            }
            if (holder.getRenderView() != renderView) {
                Log.e("VideoView", "onSurfaceDestroyed: unmatched render callback\n");
                return;
            }
        }
    };

    /**
     * 设置渲染器
     */
    private void setRenderView(RenderView renderView) {
        //释放
        if (this.renderView != null) {
            // The old view is detached from the player first, then unregistered and removed from
            // the layout, so it cannot report to renderCallback afterwards.
            if (player != null) {
                player.clearSurface();
            }
            View renderUIView = this.renderView.getView();
            this.renderView.removeRenderCallback(renderCallback);
            this.renderView = null;
            removeView(renderUIView);
        }
        //添加新的渲染器
        if (renderView == null) return;
        this.renderView = renderView;
        renderView.setAspectRatio(aspectRatio);
        if (videoWidth > 0 && videoHeight > 0) {
            renderView.setVideoSize(videoWidth, videoHeight);
        }
        View renderUIView = this.renderView.getView();
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        renderUIView.setLayoutParams(lp);
        // Index 0 keeps the render view beneath the cover and both containers, even when the
        // render is swapped after initView.
        addView(renderUIView, 0);
        this.renderView.addRenderCallback(renderCallback);
    }

    /**
     * A null holder clears the player's surface instead of binding; a null player makes this a
     * no-op.
     */
    private void bindSurface(MediaPlayerControl player, RenderView.RenderSurface holder) {
        if (player != null) {
            if (holder == null) {
                player.clearSurface();
            } else {
                holder.bindToMediaPlayer(player);
            }
        }
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void setSurface(Surface surface) {

    }

    @Override
    public void clearSurface() {

    }

    @Override
    public void setUrl(String url) {
        player.setUrl(url);
    }

    @Override
    public void setUrlWithHeaders(String url,Map<String,String> map) {
        player.setUrlWithHeaders(url,map);
    }

    /**
     * Only a different type rebuilds: the old backend is released and a new one is created and
     * bound to the stored surface. setUrl must be called again, because no URL is kept here.
     */
    public void setPlayer(int playerType) {
        if (this.playerType != playerType) {
            this.playerType = playerType;
            if (player != null) {
                player.release();
                player = null;
            }
            initPlayer();
        }
    }

    /**
     * Values 0 and 1 create a fresh SurfaceRenderView or TextureRenderView; any other value leaves
     * the current render view in place.
     */
    public void setRender(int render) {
        switch (render) {
            case 0:
                Log.d("VideoView", "setRender,render is SurfaceRenderView");
                SurfaceRenderView surfaceRenderView = new SurfaceRenderView(getContext());
                setRenderView(surfaceRenderView);
                break;
            case 1:
                Log.d("VideoView", "setRender,render is TextureRenderView");
                TextureRenderView textureRenderView = new TextureRenderView(getContext());
                setRenderView(textureRenderView);
                break;
            default:
                break;
        }
    }

    /**
     * The keep-screen-on flag is set only when a player exists. The cast means the view must be
     * created with an Activity context.
     */
    @Override
    public void start() {
        Logger2.debug("VideoView", "start()");
        if (player != null) {
            player.start();
            ((Activity) (getContext())).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕常亮
        }
    }

    /**
     * The flag is cleared even when there is no player; release, reset and pause do the same.
     */
    @Override
    public void stop() {
        Logger2.debug("VideoView", "stop()");
        if (player != null) {
            player.stop();
        }
        ((Activity) (getContext())).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void release() {
        Logger2.debug("VideoView", "release()");
        if (player != null) {
            player.release();
        }
        ((Activity) (getContext())).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void reset() {
        Logger2.debug("VideoView", "reset()");
        if (player != null) {
            player.reset();
        }
        ((Activity) (getContext())).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    public void pause() {
        Logger2.debug("VideoView", "pause()");
        if(player!=null)player.pause();
        ((Activity) (getContext())).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }


    @Override
    public void seekTo(long mesc) {
        if (player != null) {
            player.seekTo(mesc);
        }
    }

    /**
     * Returns 0 when no player exists; the position, speed, buffer, status and playing queries
     * below follow the same rule.
     */
    @Override
    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getTcpSpeed() {
        return player != null ? player.getTcpSpeed() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return player != null ? player.getBufferPercentage() : 0;
    }

    @Override
    public int getStatus() {
        return player != null ? player.getStatus() : 0;
    }

    @Override
    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }


    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        seekCompleteListener = l;
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    @Override
    public void setOnInfoListener(OnInfoListener l) {
        infoListener = l;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener) {

    }

    @Override
    public void setSpeed(float speed) {
        player.setSpeed(speed);
    }

    @Override
    public float getSpeed() {
        return player.getSpeed();
    }

    /**
     * Updates the live render view first and then stores the value for later render swaps and the
     * landscape branch.
     */
    @Override
    public void setAspectRatio(int aspectRatio) {
        renderView.setAspectRatio(aspectRatio);
        this.aspectRatio = aspectRatio;

    }

    /**
     * Landscape fills the parent and reapplies the stored ratio. Portrait keeps full width and
     * sets a 16:9 height from the display width: a 1080 px wide display gives 1080*9/16 = 607 px,
     * because the division is integer.
     */
    @Override
    public void setScreenLandscape(boolean isLand) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Missing params are created as WRAP_CONTENT, but both branches overwrite width and
        // height.
        if (lp == null) lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (isLand) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setAspectRatio(aspectRatio);
        } else {
            //假设视频是16:9
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth() * 9 / 16;
            // Mode 4 goes to the render view only; the aspectRatio field is left as it was, so a
            // later switch to landscape restores the stored mode.
            renderView.setAspectRatio(4);
        }

        // Setting the params again is what makes the parent apply the changed size.
        setLayoutParams(lp);
        requestLayout();
    }

    /**
     * Callers add their own control views here; it sits above the video and cover layers.
     */
    @Override
    public FrameLayout getControlViewContainer() {
        return controlContainer;
    }

    @Override
    public FrameLayout getSpecialView() {
        return specialView;
    }
}
