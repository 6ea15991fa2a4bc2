/*
 * Adds nothing to FlowLayoutView, and its three constructors pass straight through, so both class
 * names behave the same in layouts and in code.
 */
package com.evtalor.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.evtalor.threebears.view.FlowLayoutView;

/**
 * 流式布局, the same view as {@link FlowLayoutView} under the name some layouts use.
 */
public class FlowLayout extends FlowLayoutView {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
