/*
 * Clips the ImageView's normal drawing to a circle centered in the view and can paint a frame
 * bitmap on top of it. setSkinUri manages the frame: it records the uri, cancels any earlier Glide
 * target and starts a new one. A target keeps its bitmap only if its uri is still the current one.
 * onDraw checks skinBitmap to decide whether to shrink the clipped image and draw the frame over
 * it.
 */
package com.evtalor.threebears.view.circular;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 圆形头像
 * The image is shown inside the largest circle that fits the view. With a skin (avatar frame)
 * set, the frame image covers the whole view and the avatar shrinks to sit inside it.
 */
public class CircularImage extends ImageView {
    /** Avatar size inside a frame, as a fraction of the view */
    private static final float AVATAR_IN_SKIN_SCALE = 0.72f;

    private final Path clipPath = new Path();
    private final Paint skinPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF skinRect = new RectF();

    /**
     * skinUri is the frame that was asked for; skinBitmap stays null until that load finishes, and
     * until then the avatar draws at full size.
     */
    private String skinUri;
    private Bitmap skinBitmap;
    private SimpleTarget<Bitmap> skinTarget;

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 头像挂件; null or empty removes it.
     */
    public void setSkinUri(String uri) {
        // Passing the current uri again, including null twice, does nothing, so repeated calls
        // don't restart the load.
        if (TextUtils.equals(uri, skinUri)) {
            return;
        }
        skinUri = uri;
        // The old frame is dropped and its pending load cleared at once, so the old bitmap never
        // shows for the new uri.
        skinBitmap = null;
        if (skinTarget != null) {
            Glide.clear(skinTarget);
            skinTarget = null;
        }
        if (!TextUtils.isEmpty(uri)) {
            // Final copy of the uri this target was made for; it is compared with skinUri when the
            // bitmap arrives.
            final String loading = uri;
            skinTarget = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // A result for a skin that was replaced meanwhile is dropped.
                    if (TextUtils.equals(loading, skinUri)) {
                        skinBitmap = resource;
                        invalidate();
                    }
                }
            };
            // Loading through the application context keeps the request independent of an
            // Activity; stale results are dropped by the uri check above.
            Glide.with(getContext().getApplicationContext()).load(uri).asBitmap().into(skinTarget);
        }
        // Redraws at once, without the old frame.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        clipPath.reset();
        // The radius is half the shorter side: a 200x120 view gets a circle of radius 60 centered
        // at (100, 60).
        clipPath.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);

        int count = canvas.save();
        if (skinBitmap != null) {
            // Scaling about the center before clipping shrinks both the circle and the image, so a
            // 100px circle becomes 72px across.
            canvas.scale(AVATAR_IN_SKIN_SCALE, AVATAR_IN_SKIN_SCALE, cx, cy);
        }
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restoring here makes the frame below draw unscaled and unclipped.
        canvas.restoreToCount(count);

        if (skinBitmap != null) {
            // The frame is stretched to the full view bounds, whatever its own size.
            skinRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(skinBitmap, null, skinRect, skinPaint);
        }
    }
}
