/*
 * Public-field record of one video: several title variants, anchor details, play and comment
 * counts as strings, duration, and stream sizes held in a nested VideoStreamsizes.
 */
package com.evtalor.threebears.model;

public class VideoInfo {
    public String id;
    public String title;
    public String image;
    public String icon_title;
    public String game_title;
    public String short_title;
    public String code;
    public String publish_time;
    public String anchor_id;
    public String anchor_name;
    public String anchor_image;
    public String play_num;
    public String comment_num;
    public String duration;
    public VideoStreamsizes stream_size;
    public String lottery_status;
}
