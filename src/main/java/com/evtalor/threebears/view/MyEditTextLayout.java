/*
 * Relative layout that checks for the Back key before the input method sees it and dismisses an
 * attached popup window if one is showing. Unlike the edit text variant, it still passes the event
 * to the superclass, so Back keeps its normal effect as well.
 */
package com.evtalor.threebears.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

public class MyEditTextLayout extends RelativeLayout {
    private PopupWindow popup;

    public MyEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditTextLayout(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && popup != null && popup.isShowing()) {
            //如果弹窗在显示，关闭它
            popup.dismiss();
        }
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * A null popup turns the Back check off.
     */
    public void setPop(PopupWindow popup) {
        this.popup = popup;
    }
}
