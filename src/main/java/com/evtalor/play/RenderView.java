/*
 * Defines a view that video frames are drawn on, together with a handle to its drawing surface and
 * the callbacks that report the surface's lifecycle. A surface handle reaches callers only through
 * RenderCallback, and a player gets its output target by calling bindToMediaPlayer on that handle.
 */
package com.evtalor.play;

import android.view.View;

import com.evtalor.play.api.MediaPlayerControl;

/**
 * A view the video frames are drawn on. VideoView adds it as a child, sizes it through
 * setAspectRatio and setVideoSize, and hears about its drawing surface through RenderCallback.
 */
public interface RenderView {

    /**
     * The drawing surface of one render view, handed to the callbacks. bindToMediaPlayer gives it
     * to a player as the target of its frames.
     */
    interface RenderSurface {
        RenderView getRenderView();

        void bindToMediaPlayer(MediaPlayerControl mediaPlayer);
    }

    /**
     * Surface lifecycle events. A callback added while the surface already exists is told about
     * it at once.
     */
    interface RenderCallback {
        void onSurfaceCreated(RenderSurface holder, int width, int height);

        void onSurfaceChanged(RenderSurface holder, int format, int width, int height);

        void onSurfaceDestroyed(RenderSurface holder);
    }

    View getView();

    /**
     * Scale modes of VideoSizeMeasurer: 0 fit, 1 fill, 3 parent size, 4 16:9, 5 4:3, others the
     * video's own size at most.
     */
    void setAspectRatio(int aspectRatio);

    /**
     * Implementations can ignore a size with a zero or negative side.
     */
    void setVideoSize(int videoWidth, int videoHeight);

    /**
     * Adding a callback twice or adding null can be ignored by implementations.
     */
    void addRenderCallback(RenderCallback callback);

    void removeRenderCallback(RenderCallback callback);
}
