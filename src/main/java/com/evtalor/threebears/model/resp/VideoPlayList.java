/*
 * Bean for an album shown on the play page: title, image uri and an int video count.
 */
package com.evtalor.threebears.model.resp;

/**
 * 视频播放页专辑bean
 */
public class VideoPlayList {
    public String title;
    public String imguri;
    public int video_num;
}
