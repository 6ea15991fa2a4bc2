/*
 * Adds nothing: each constructor passes straight to CircularImage, so the circle clipping and
 * frame drawing behave the same under this class name.
 */
package com.evtalor.threebears.view.circular;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片, the same view as {@link CircularImage} under the name some layouts use.
 */
public class CircularImageView extends CircularImage {

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
