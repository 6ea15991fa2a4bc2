/*
 * Click handler for one quality option in the controller bottom bar: it closes the popup, gives
 * the whole VideoFormat to the controller and marks its title as selected.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.View;

import com.evtalor.threebears.model.VideoFormat;

/**
 * 选择一个清晰度
 */
public class RateOptionClickListener implements View.OnClickListener {
    private final ComponentControllerBottom bottom;
    private final VideoFormat format;

    public RateOptionClickListener(ComponentControllerBottom bottom, VideoFormat format) {
        this.bottom = bottom;
        this.format = format;
    }

    @Override
    public void onClick(View v) {
        bottom.ratePopup.dismiss();
        bottom.controller.selectFormat(format);
        bottom.updateVideoFormat(true, format.title);
    }
}
