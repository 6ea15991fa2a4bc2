/*
 * Public-field holder for one video's details: author, category, counters, media links, approval
 * badges and stream sizes. Counts such as play_num and like_num are Strings rather than numbers,
 * so callers must parse them before doing arithmetic.
 */
package com.evtalor.threebears.model.resp;

import com.evtalor.threebears.model.VideoStreamsizes;

import java.util.List;

public class VideoInfo {
    public String id;
    public String title;
    public String code;
    public String intro;
    /**
     * Typed as a list of Object, as gallery is, so elements carry no type information; images
     * further down is the String-typed list.
     */
    public List<Object> tag_list;
    public String uid;
    public String nickname;
    public String user_image;
    public String type;
    public String create_time;
    public String play_num;
    public String comment_num;
    public String image;
    public String duration;
    public String cate_id;
    public String cate_iitle;
    public String cate_image;
    public String game_id;
    public String content;
    public String page_link;
    public String share_num;
    public String like_status;
    public String like_num;
    public String hate_num;
    public String top_status;
    public String top_num;
    public String view_num;
    public String barrage_num;
    public List<Object> gallery;
    public String publish_time;
    public String fav_status;
    public String cover_image;
    public String reply_time;
    public String image_num;
    public String source_web;
    public String link;
    public String source_id;
    public String is_download;
    /**
     * Stream sizes come as a separate VideoStreamsizes object, and like every other field here it
     * stays null until assigned.
     */
    public VideoStreamsizes stream_size;
    public List<String> images;
    public String nickname_color;
    public String level;
    public String approve_icon;
    public String approve_title_icon;
    public String approve_title;
    public String images_count;

}
