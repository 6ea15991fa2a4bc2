package com.evtalor.threebears.player;

import com.evtalor.threebears.model.Video;

/**
 * 这个接口定义了如何获取不同清晰度播放地址的函数
 * */

public interface VideoUpdateListener {

    /**
     * Updated video info bean will be returned by this method.
     * @param video video info returned.
     * */
    void onUpdateVideo(Video video, boolean isSingleStream);
}
