/*
 * Adds no behaviour to LinearLayout: each constructor only passes its arguments to the matching
 * super constructor, so measuring and weights follow LinearLayout's own rules.
 */
package com.evtalor.threebears.view.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout for rows of thumbnails; children share the row by their layout weights.
 */
public class PercentLinearLayout extends LinearLayout {

    public PercentLinearLayout(Context context) {
        super(context);
    }

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
