/*
 * Click handler for the quality label that opens the quality popup in the controller bottom bar,
 * or closes it if it is open.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.View;

/**
 * 打开或关闭清晰度选择
 */
public class RateTextClickListener implements View.OnClickListener {
    private final ComponentControllerBottom bottom;

    public RateTextClickListener(ComponentControllerBottom bottom) {
        this.bottom = bottom;
    }

    @Override
    public void onClick(View v) {
        bottom.toggleRatePopup();
    }
}
