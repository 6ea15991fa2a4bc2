/*
 * Click handler for the quality view that opens the quality popup in the bottom bar, or closes it
 * if it is open.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.View;

/**
 * 打开或关闭清晰度选择
 */
public class RateViewClickListener implements View.OnClickListener {
    private final ComponentBottom bottom;

    public RateViewClickListener(ComponentBottom bottom) {
        this.bottom = bottom;
    }

    @Override
    public void onClick(View v) {
        bottom.toggleRatePopup();
    }
}
