/*
 * Computes the on-screen size of a video view from the parent's measure specs, the video's pixel
 * size, its rotation and a scale mode. Callers set the size, rotation and mode first, call
 * measure() during layout, and then read getMeasuredWidth and getMeasuredHeight. The results live
 * in fields, so each call overwrites the previous pair. Scale mode is consulted only for mode 3
 * and for the case where both specs are AT_MOST; every other spec combination keeps the video
 * ratio within the fixed sides.
 */
package com.evtalor.play;

import android.view.View;

import java.lang.ref.WeakReference;

public final class VideoSizeMeasurer {

    private static final String TAG = VideoSizeMeasurer.class.getSimpleName();

    private int scaleMode = 0;
    private WeakReference<View> view;
    private int rotation;
    private int videoWidth;
    private int videoHeight;
    private int measuredHeight;
    private int measuredWidth;
    private int sarNum;
    private int sarDen;

    public VideoSizeMeasurer(View view) {
        this.view = new WeakReference<>(view);
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }


    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        // For 90 or 270 degrees the two spec ints are exchanged with three XORs, so the video's
        // width is measured against the parent's height. The measured pair is not swapped back
        // afterwards.
        if (rotation == 90 || rotation == 270) {
            widthMeasureSpec ^= heightMeasureSpec;
            heightMeasureSpec ^= widthMeasureSpec;
            widthMeasureSpec ^= heightMeasureSpec;
        }
        // getDefaultSize yields the spec size for AT_MOST and EXACTLY, and the video dimension for
        // UNSPECIFIED. These values are the fallback, and they are the dimension that the EXACTLY
        // branches leave untouched.
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        if (scaleMode == 3) {
            // mode 3 keeps the raw measure specs
            measuredWidth = widthMeasureSpec;
            measuredHeight = heightMeasureSpec;
        } else    if (videoWidth > 0 && videoHeight > 0) {
            int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
            if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST) {
                // Worked example with a 1920x1080 AT_MOST parent and a 640x480 video. The spec
                // ratio is 1.78 and the display ratio is 1.33, so shouldBeWider is false. Mode 0
                // gives 1440x1080, mode 1 gives 1920x1440 and overflows the height, and the
                // default branch gives 640x480 because min(480, 1080) is 480.
                float specAspectRatio = (float) widthSpecSize / (float) heightSpecSize;
                float displayAspectRatio;
                switch (scaleMode){
                    case 4:
                        displayAspectRatio = 16f/9f;
                        if (rotation == 90 || rotation == 270)
                            displayAspectRatio = 1f/displayAspectRatio;
                        break;
                    case 5:
                        displayAspectRatio = 4f/3f;
                        if (rotation == 90 || rotation == 270)
                            displayAspectRatio = 1f/displayAspectRatio;
                        break;
                    default:
                        displayAspectRatio = (float) videoWidth / (float) videoHeight;
                        // Both sample-aspect values must be positive before they scale the ratio;
                        // while they are 0 the pixel ratio of the video is used as it is.
                        if (sarNum > 0 && sarDen > 0)
                            displayAspectRatio = displayAspectRatio * sarNum / sarDen;
                        break;
                }
                boolean shouldBeWider = displayAspectRatio > specAspectRatio;
                switch (scaleMode){
                    // fit inside the parent
                    case 0:
                    case 4:
                    case 5:
                        if (shouldBeWider) {
                            width = widthSpecSize;
                            height = (int) (width / displayAspectRatio);
                        } else {
                            height = heightSpecSize;
                            width = (int) (height * displayAspectRatio);
                        }
                        break;

                    // fill the parent
                    case 1:
                        if (!shouldBeWider) {
                            width = widthSpecSize;
                            height = (int) (width / displayAspectRatio);
                        } else {
                            height = heightSpecSize;
                            width = (int) (height * displayAspectRatio);
                        }

                        break;
                    default:
                        if (shouldBeWider) {
                            width = Math.min(videoWidth, widthSpecSize);
                            height = (int) (width / displayAspectRatio);
                        } else {
                            height = Math.min(videoHeight, heightSpecSize);
                            width = (int) (height * displayAspectRatio);
                        }
                        break;
                }
            }else if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                // Comparing cross products keeps this in integers. For 640x480 into 1920x1080,
                // 691200 < 921600, so width becomes 640*1080/480 = 1440 while height stays 1080.
                // Equal ratios leave both spec sizes.
                if (videoWidth * heightSpecSize < videoHeight * widthSpecSize) {
                    width = videoWidth * heightSpecSize / videoHeight;
                } else if (videoWidth * heightSpecSize > videoHeight * widthSpecSize) {
                    height = videoHeight * widthSpecSize / videoWidth;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                // Only the width is fixed, so height follows the video ratio. It is then clamped
                // when the height spec is AT_MOST, which can break the ratio.
                width = widthSpecSize;
                height = videoHeight * width / videoWidth;
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize;
                }
            } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                height = heightSpecSize;
                width = videoWidth * height / videoHeight;
                if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize;
                }
            } else {
                // Neither side is fixed, so this starts from the video's own size and scales down
                // to respect an AT_MOST height first and then an AT_MOST width.
                width = videoWidth;
                height = videoHeight;
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize;
                    width = videoWidth * height / videoHeight;
                }
                if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize;
                    height = videoHeight * width / videoWidth;
                }
            }
            measuredWidth = width;
            measuredHeight = height;

        } else {
            // no video size yet: 16:9 box at the default width
            height = (int) (0.5625f * (float) width);
            measuredWidth = width;
            measuredHeight = height;

        }
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }
}
