/*
 * Shows video on a TextureView and tells RenderCallback listeners when its SurfaceTexture appears,
 * changes size or goes away. Each SurfaceTexture is wrapped in an InternalSurface, and callbacks
 * use it to bind a MediaPlayerControl. The Surface inside it is made at the first bind and
 * released only after every destroy callback has run. Video size and scale mode go to
 * VideoSizeMeasurer, and onMeasure takes the size it computes. A callback added while a surface
 * exists is brought up to date at once.
 */
package com.evtalor.play;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.evtalor.play.api.MediaPlayerControl;

import java.util.ArrayList;
import java.util.List;

/**
 * RenderView on a TextureView. One Surface is made per SurfaceTexture and handed to the player.
 */
public class TextureRenderView extends TextureView implements RenderView, TextureView.SurfaceTextureListener {
    private static final String TAG = "TextureRenderView";

    /**
     * Holds the video size and scale mode, and computes the measured size that onMeasure reports.
     */
    private VideoSizeMeasurer measurer;
    /**
     * Every dispatch loop walks a copy of this list, so a callback may add or remove callbacks
     * while it is being called.
     */
    private List<RenderCallback> callbacks = new ArrayList<>();

    // Null while there is no SurfaceTexture.
    private InternalSurface renderSurface;
    /**
     * Becomes true only after onSurfaceTextureSizeChanged, so late callbacks get onSurfaceChanged
     * only once a real size change has been seen.
     */
    private boolean sizeKnown;
    /**
     * The last width and height from the texture callbacks, replayed to late callbacks; both are
     * reset to 0 on destroy.
     */
    private int width;
    private int height;

    public TextureRenderView(Context context) {
        super(context);
        measurer = new VideoSizeMeasurer(this);
        setSurfaceTextureListener(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        // requestLayout makes onMeasure run again with the new scale mode.
        measurer.setScaleMode(aspectRatio);
        requestLayout();
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // A zero size is ignored, so the view keeps its last known shape.
        if (videoWidth > 0 && videoHeight > 0) {
            measurer.setVideoSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measurer.measure(widthMeasureSpec, heightMeasureSpec);
        // onMeasure must call setMeasuredDimension, and here it takes the measurer's result as it
        // is.
        setMeasuredDimension(measurer.getMeasuredWidth(), measurer.getMeasuredHeight());
    }

    @Override
    public void addRenderCallback(RenderCallback callback) {
        if (callback == null || callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
        // A surface that exists already is reported to the new callback straight away.
        if (renderSurface != null) {
            callback.onSurfaceCreated(renderSurface, width, height);
            if (sizeKnown) {
                callback.onSurfaceChanged(renderSurface, 0, width, height);
            }
        }
    }

    @Override
    public void removeRenderCallback(RenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Logger2.debug(TAG, "onSurfaceTextureAvailable(),w=" + width + ",h=" + height);
        renderSurface = new InternalSurface(this, surfaceTexture);
        // A new texture starts with its size unconfirmed even though width and height are given,
        // so onSurfaceChanged waits for a size change.
        sizeKnown = false;
        this.width = width;
        this.height = height;
        for (RenderCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceCreated(renderSurface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Logger2.debug(TAG, "onSurfaceTextureSizeChanged(),w=" + width + ",h=" + height);
        // A size change without a surface makes one, but onSurfaceCreated is not sent for it.
        if (renderSurface == null) {
            renderSurface = new InternalSurface(this, surfaceTexture);
        }
        sizeKnown = true;
        this.width = width;
        this.height = height;
        for (RenderCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceChanged(renderSurface, 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Logger2.debug(TAG, "onSurfaceTextureDestroyed()");
        // With no surface, a fresh wrapper stands in; it never made a Surface, so releaseSurface
        // does nothing for it.
        InternalSurface surface = renderSurface != null ? renderSurface : new InternalSurface(this, surfaceTexture);
        renderSurface = null;
        sizeKnown = false;
        width = 0;
        height = 0;
        // Callbacks hear of the destroy before the Surface is released, so they can detach the
        // player while the Surface is still valid.
        for (RenderCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceDestroyed(surface);
        }
        surface.releaseSurface();
        // true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    private static final class InternalSurface implements RenderSurface {
        private TextureRenderView renderView;
        private SurfaceTexture surfaceTexture;
        private Surface surface;

        InternalSurface(TextureRenderView renderView, SurfaceTexture surfaceTexture) {
            this.renderView = renderView;
            this.surfaceTexture = surfaceTexture;
        }

        @Override
        public RenderView getRenderView() {
            return renderView;
        }

        @Override
        public void bindToMediaPlayer(MediaPlayerControl mediaPlayer) {
            // A null player is ignored.
            if (mediaPlayer == null) {
                return;
            }
            // With no texture, the player is told to drop its surface instead.
            if (surfaceTexture == null) {
                mediaPlayer.clearSurface();
                return;
            }
            // The Surface is made once and reused, so repeated binds hand the same Surface to the
            // player.
            if (surface == null) {
                surface = new Surface(surfaceTexture);
            }
            mediaPlayer.setSurface(surface);
        }

        void releaseSurface() {
            if (surface != null) {
                surface.release();
                surface = null;
            }
        }
    }
}
