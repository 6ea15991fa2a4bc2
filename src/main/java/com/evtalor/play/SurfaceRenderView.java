/*
 * Implements RenderView on a SurfaceView and forwards the holder's surface events to every
 * registered RenderCallback. It remembers the last holder, format and size it was told about so
 * that a callback added later can be brought up to date at once. Measuring is left to
 * VideoSizeMeasurer, which the aspect-ratio and video-size setters update before asking for a new
 * layout. Each event wraps the holder in a fresh InternalSurface, which callbacks use to bind the
 * surface to a player.
 */
package com.evtalor.play;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.evtalor.play.api.MediaPlayerControl;

import java.util.ArrayList;
import java.util.List;

/**
 * RenderView on a SurfaceView. The holder's callbacks are passed on to every RenderCallback.
 */
public class SurfaceRenderView extends SurfaceView implements RenderView, SurfaceHolder.Callback {
    private static final String TAG = "SurfaceRenderView";

    private VideoSizeMeasurer measurer;
    /**
     * Callbacks run in the order they were added; duplicates and null are rejected in
     * addRenderCallback.
     */
    private List<RenderCallback> callbacks = new ArrayList<>();

    // Last state reported by the holder; a null holder means there is no surface now.
    private SurfaceHolder surfaceHolder;
    /**
     * True only between surfaceChanged and the next surfaceCreated or surfaceDestroyed; it tells
     * whether format, width and height are real values.
     */
    private boolean sizeKnown;
    private int format;
    private int width;
    private int height;

    public SurfaceRenderView(Context context) {
        super(context);
        measurer = new VideoSizeMeasurer(this);
        // Registering this view as the holder's callback is what routes the surface events into
        // the methods below.
        getHolder().addCallback(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measurer.setScaleMode(aspectRatio);
        // The new scale mode takes effect only when the view is measured again, so a layout is
        // requested.
        requestLayout();
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // A zero size is ignored, so the view keeps its last known shape.
        if (videoWidth > 0 && videoHeight > 0) {
            measurer.setVideoSize(videoWidth, videoHeight);
            // A fixed buffer size makes the surface buffers match the video's pixel size, while
            // the view's on-screen size comes from the measurer.
            getHolder().setFixedSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measurer.measure(widthMeasureSpec, heightMeasureSpec);
        // The size chosen by the measurer from the parent's constraints and the video size is the
        // size this view reports.
        setMeasuredDimension(measurer.getMeasuredWidth(), measurer.getMeasuredHeight());
    }

    @Override
    public void addRenderCallback(RenderCallback callback) {
        // Rejecting duplicates keeps one callback from receiving each event twice.
        if (callback == null || callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
        // A surface that exists already is reported to the new callback straight away.
        if (surfaceHolder != null) {
            RenderSurface surface = new InternalSurface(this, surfaceHolder);
            // Before the first surfaceChanged the stored width and height are still 0, so a late
            // callback gets onSurfaceCreated with 0 x 0 and no onSurfaceChanged, just as the early
            // callbacks did.
            callback.onSurfaceCreated(surface, width, height);
            if (sizeKnown) {
                callback.onSurfaceChanged(surface, format, width, height);
            }
        }
    }

    @Override
    public void removeRenderCallback(RenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger2.debug(TAG, "surfaceCreated()");
        surfaceHolder = holder;
        // The size of the new surface is not known until surfaceChanged, so the stored values are
        // reset and the callbacks receive 0 x 0 here.
        sizeKnown = false;
        format = 0;
        width = 0;
        height = 0;
        RenderSurface surface = new InternalSurface(this, holder);
        // Iterating over a copy lets a callback add or remove callbacks during dispatch without a
        // ConcurrentModificationException.
        for (RenderCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceCreated(surface, 0, 0);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger2.debug(TAG, "surfaceChanged(),w=" + width + ",h=" + height);
        surfaceHolder = holder;
        // Storing the size here is what lets addRenderCallback report it to callbacks added later.
        sizeKnown = true;
        this.format = format;
        this.width = width;
        this.height = height;
        RenderSurface surface = new InternalSurface(this, holder);
        for (RenderCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceChanged(surface, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger2.debug(TAG, "surfaceDestroyed()");
        // The state is cleared before dispatch, so a callback added during or after destruction is
        // not told about a surface that is gone.
        surfaceHolder = null;
        sizeKnown = false;
        format = 0;
        width = 0;
        height = 0;
        RenderSurface surface = new InternalSurface(this, holder);
        for (RenderCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceDestroyed(surface);
        }
    }

    /**
     * Pairs a holder with the view it belongs to; a new instance is made for each event, so
     * callbacks get a fresh handle every time.
     */
    private static final class InternalSurface implements RenderSurface {
        private SurfaceRenderView renderView;
        private SurfaceHolder holder;

        InternalSurface(SurfaceRenderView renderView, SurfaceHolder holder) {
            this.renderView = renderView;
            this.holder = holder;
        }

        @Override
        public RenderView getRenderView() {
            return renderView;
        }

        @Override
        public void bindToMediaPlayer(MediaPlayerControl mediaPlayer) {
            if (mediaPlayer == null) {
                return;
            }
            // A null holder clears the player's output, while a holder passes its Surface on to
            // the player.
            if (holder == null) {
                mediaPlayer.clearSurface();
            } else {
                mediaPlayer.setSurface(holder.getSurface());
            }
        }
    }
}
