/*
 * Sets up a TextView at construction so it stays on one line and scrolls its text as a marquee,
 * with no layout attributes needed.
 */
package com.evtalor.threebears.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line title that scrolls when it is too long for its width.
 */
public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        // Marquee scrolling runs only while the view is selected; the repeat limit of -1 makes it
        // loop forever.
        setSelected(true);
    }
}
