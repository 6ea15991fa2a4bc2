package com.evtalor.threebears.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evtalor.play.Logger2;

/**
 * A ViewPager whose paging can be switched off with setScrollEnabled(false).
 */
public class CustomViewPager extends ViewPager {
    private boolean scrollEnabled = true;


    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean enable) {
        scrollEnabled = enable;
    }

    private float downX, downY;
    private boolean isIntercepting;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While disabled, the pager declines every touch, so it never turns pages by hand.
        if (!scrollEnabled) {
            Logger2.log("CustomViewPager", "onTouchEvent: paging disabled");
            return false;
        }
        return super.onTouchEvent(ev);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, a move that is more horizontal than vertical since ACTION_DOWN is
        // intercepted. Interception then stays on until the next ACTION_DOWN. This keeps horizontal
        // swipes from children while onTouchEvent ignores them.
        if (!scrollEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isIntercepting = false;
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    Logger2.log("CustomViewPager", "dx=" + Math.abs(ev.getX() - downX));
                    Logger2.log("CustomViewPager", "dy=" + Math.abs(ev.getY() - downY));
                    if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                        Logger2.log("CustomViewPager", "intercepting a horizontal move");
                        isIntercepting = true;
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    isIntercepting = false;
                    break;
            }
            return isIntercepting;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
