/*
 * Drives an ImageView's image matrix from touch gestures. The drawn matrix is baseMatrix followed
 * by suppMatrix: update fits the drawable into the base and clears the supplement, while the scale
 * and gesture listeners only post changes onto suppMatrix. They then call checkAndDisplayMatrix,
 * which pulls the image back into place and pushes the result to the view. onTouch feeds every
 * event to the scale detector before the gesture detector and, on each down, decides whether the
 * parent may intercept.
 */
package com.evtalor.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom and pan of an ImageView: pinch zooms between 1x and {@link #MAX_SCALE}x, a drag moves the
 * zoomed image, a double tap toggles between 1x and {@link #MID_SCALE}x, and a single tap on the
 * image goes to the {@link OnPhotoTapListener}. At 1x the image fits the view, centred.
 * <br>
 * While the image is zoomed the drag stays with the view until the image's edge is reached, so a
 * surrounding pager swipes only at 1x or from an edge.
 */
public class PhotoViewAttacher implements View.OnTouchListener {
    /**
     * Scales count over the fitted base, so 1 is the fitted image, not the drawable's own size.
     */
    public static final float MIN_SCALE = 1.0f;
    public static final float MID_SCALE = 2.0f;
    public static final float MAX_SCALE = 3.0f;

    private final ImageView imageView;
    /** Fits the drawable into the view */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and pan on top of the base */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused on every call: getDrawMatrix and getDisplayRect hand out these same objects, so their
     * result is overwritten by the next call.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener photoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);

        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        float factor = detector.getScaleFactor();
                        // Clamps the step so the zoom lands on the limit: at 2.5 a factor of 1.5
                        // would give 3.75, so factor becomes 3 / 2.5 = 1.2.
                        if (scale * factor > MAX_SCALE) {
                            factor = MAX_SCALE / scale;
                        } else if (scale * factor < MIN_SCALE) {
                            factor = MIN_SCALE / scale;
                        }
                        suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        checkAndDisplayMatrix();
                        return true;
                    }
                });

        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The moving fingers of a pinch also read as a scroll; ignoring it keeps a pinch
                // from panning too.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // distanceX is the previous minus the current position, so the negation moves the
                // image with the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                // After the check has clamped the image, left >= 0 means its left edge shows while
                // the finger moves right.
                RectF rect = getDisplayRect();
                // At an edge in the drag direction the parent may take the gesture over.
                if (rect != null && ((distanceX < 0 && rect.left >= 0)
                        || (distanceX > 0 && rect.right <= getImageViewWidth()))) {
                    requestParentDisallowIntercept(false);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x goes to 2x, and at or above 2x goes back to 1x: from 1.5 the factor is
                // 2 / 1.5, about 1.33, and from 3 it is 1 / 3.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                checkAndDisplayMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                // Taps beside the image are consumed without a call. With rect left 100, width 400
                // and a tap at x 300, x is 200 / 400 = 0.5.
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    // The tap is passed as fractions of the shown image, 0 to 1 from its left/top.
                    photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
                            (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A zoomed image keeps the gesture; at 1x the parent may swipe.
            requestParentDisallowIntercept(getScale() > MIN_SCALE);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps every event with this listener, so the view's own click handling
        // never runs.
        return true;
    }

    private void requestParentDisallowIntercept(boolean disallow) {
        ViewParent parent = imageView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * Fits the current drawable into the view again and resets the zoom; called when the
     * drawable or the view's size changes.
     */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = getImageViewWidth();
        int viewHeight = getImageViewHeight();
        // Because both matrices are reset before the checks, an image without a drawable or size
        // is drawn with the identity matrix and any zoom is lost.
        baseMatrix.reset();
        suppMatrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // CENTER keeps the ratio and centres: an 800 x 400 drawable in a 400 x 400 view scales
            // by 0.5 to 400 x 200 and moves down 100.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        imageView.setImageMatrix(getDrawMatrix());
    }

    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // Only the x scale is read; every change posts equal x and y factors and no rotation, so
        // it is the zoom over the base.
        return matrixValues[Matrix.MSCALE_X];
    }

    private int getImageViewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int getImageViewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /**
     * Where the drawable is shown in the view, or null without a drawable.
     */
    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    /**
     * Keeps the image centred along an axis where it is smaller than the view, and without a gap
     * at an edge where it is larger.
     */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            // Each axis is corrected on its own, so an image can be centred vertically and clamped
            // horizontally at once.
            float dx = offsetInto(rect.left, rect.right, getImageViewWidth());
            float dy = offsetInto(rect.top, rect.bottom, getImageViewHeight());
            suppMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(getDrawMatrix());
    }

    private static float offsetInto(float start, float end, int size) {
        float length = end - start;
        // Shorter than the view: moves the start to the centred spot, e.g. size 1000, start 100,
        // end 700 gives 200 - 100 = 100.
        if (length <= size) {
            return (size - length) / 2 - start;
        }
        // Longer than the view: closes a gap at either end, e.g. start -800, end 700, size 1000
        // gives 300, so the end meets the edge; without a gap nothing moves.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    public interface OnPhotoTapListener {
        /**
         * @param view the ImageView
         * @param x    where the tap was, as a fraction of the shown image's width
         * @param y    where the tap was, as a fraction of the shown image's height
         */
        void onPhotoTap(View view, float x, float y);
    }
}
