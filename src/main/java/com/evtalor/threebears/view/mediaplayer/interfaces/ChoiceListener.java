package com.evtalor.threebears.view.mediaplayer.interfaces;

import com.evtalor.threebears.model.VideoPlay;

/**
 * 点播选择：先 select 再 apply
 */
public interface ChoiceListener {
    /**
     * 选择视频
     */
    void select(VideoPlay video);

    /**
     * 应用选择
     */
    void apply();
}
