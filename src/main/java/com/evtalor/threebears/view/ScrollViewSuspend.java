/*
 * Scroll view that reports every vertical scroll offset to a listener and intercepts only mostly
 * vertical drags, so horizontally scrolling children keep their gestures. Interception needs the
 * superclass's decision and the gesture detector's onScroll to agree. The canIntercept flag, once
 * cleared by a mostly horizontal scroll, stays cleared until an up event passes through
 * interception.
 */
package com.evtalor.threebears.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import java.io.Serializable;

/**
 * 悬浮支持的ScrollView
 */
public class ScrollViewSuspend extends ScrollView implements Serializable {

    public interface OnScrollListener {
        /**
         * 当ScrollView被滚动时调用
         *
         * @param scrollY
         *            垂直滚动的位置
         */
        void onScrolled(int scrollY);
    }

    private OnScrollListener scrollListener;
    /**
     * This detector is fed only the events that the superclass already wants to intercept.
     */
    private GestureDetector gestureDetector = new GestureDetector(new ScrollGestureListener());
    private boolean canIntercept = true;
    public ScrollViewSuspend(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollViewSuspend(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 注册ScrollView的监听器
     */
    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // t is the new vertical scroll offset.
            scrollListener.onScrolled(t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Resets the flag at the end of a gesture, so the next gesture decides afresh.
        if(ev.getAction() == MotionEvent.ACTION_UP){
            canIntercept = true;
        }
        // For a move, the detector's result is onScroll's answer. When it is false, the event
        // stays with the children even though ScrollView wanted it.
        if (super.onInterceptTouchEvent(ev)) {
            if (gestureDetector.onTouchEvent(ev)) {
                return true;
            }
        }
        return false;
    }

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (canIntercept) {
                // The first scroll callback decides the flag, and later callbacks can only keep it
                // false. Example: distanceX 12 and distanceY 5 clear it, and all later moves in
                // that gesture are left to the children.
                canIntercept = Math.abs(distanceY) >= Math.abs(distanceX);
            }
            return canIntercept;
        }
    }
}
