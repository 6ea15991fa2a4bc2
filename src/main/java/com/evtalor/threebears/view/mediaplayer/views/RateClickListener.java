/*
 * Click handler for one quality option: it closes the popup, saves the option's stream type,
 * switches playback to that format and highlights it in the bottom bar.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.View;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.model.VideoFormat;
import com.evtalor.threebears.system.SearchHistoryManager;

/**
 * 选择一个清晰度：记住选择，按它重新请求播放地址并高亮它
 */
public class RateClickListener implements View.OnClickListener {
    private final ComponentBottom bottom;
    private final VideoFormat format;

    public RateClickListener(ComponentBottom bottom, VideoFormat format) {
        this.bottom = bottom;
        this.format = format;
    }

    @Override
    public void onClick(View v) {
        bottom.ratePopup.dismiss();
        // The stream type is stored in the shared SearchHistoryManager service, so the choice
        // outlives this popup.
        ServiceLocator.getInstance().getService(SearchHistoryManager.class).setStreamType(format.stream_type);
        // The format is passed to the controller by its title, not as the whole VideoFormat.
        bottom.controller.changeFormat(format.title);
        bottom.onVideoFormatChanged(true, format.title);
    }
}
