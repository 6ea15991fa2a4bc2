/*
 * Passes touch interception to ViewPager, but swallows an IllegalArgumentException from it and
 * reports the event as not intercepted.
 */
package com.evtalor.threebears.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable pages. A pinch on a page can hand the pager a pointer index it no longer
 * knows, which makes ViewPager throw; such an event is dropped instead.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Not intercepting leaves the event with the page, so the pinch carries on there.
            return false;
        }
    }
}
