/*
 * Carries everything needed to play one video: sources, duration, the available formats and
 * display flags, with a toString for logging.
 */
package com.evtalor.threebears.model;

import java.util.List;

public class VideoPlay {
    public String vid;
    public String image;
    public String title;
    public String url;
    public String url2;
    public String danmakuUrl;
    public String durationStr;
    /**
     * duration and durationStr are separate fields, and nothing here keeps them in step.
     */
    public long duration;
    public int source;// 视频来源
    public boolean isNativeVideo;
    public List<VideoFormat> videoFormat;
    public String currentVideoFormat;
    public String page_link;
    public String stream_type;
    public boolean isShortVideo;
    public boolean isShowLoop;// 显示循环播放按钮


    @Override
    public String toString() {
        // Builds the text by plain concatenation, so null fields print as "null" and the
        // videoFormat list prints through each element's toString. isShortVideo and isShowLoop are
        // not part of this text.
        return "VideoPlay{" +
                "vid='" + vid + '\'' +
                ", image='" + image + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", url2='" + url2 + '\'' +
                ", danmakuUrl='" + danmakuUrl + '\'' +
                ", durationStr='" + durationStr + '\'' +
                ", duration=" + duration +
                ", source=" + source +
                ", isNativeVideo=" + isNativeVideo +
                ", videoFormat=" + videoFormat +
                ", currentVideoFormat='" + currentVideoFormat + '\'' +
                ", page_link='" + page_link + '\'' +
                ", stream_type='" + stream_type + '\'' +
                '}';
    }
}
