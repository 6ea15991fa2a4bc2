/*
 * Holds a section id and title, int content and jump types that read 0 when unset, and its Video
 * list.
 */
package com.evtalor.threebears.model.resp;

import com.evtalor.threebears.model.Video;

import java.util.List;

/**
 * @description 视频板块
 */
public class VideoSection {
    public String id;
    public String title;
    public int content_type;
    public int jump_type;

    public List<Video> data_list;
}
