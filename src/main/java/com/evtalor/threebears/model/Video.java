/*
 * Serializable video model whose public fields are grouped as content, counts and flags,
 * publisher, anchor, playback and extras. The two m-prefixed fields at the end are set locally.
 */
package com.evtalor.threebears.model;

import com.evtalor.threebears.model.resp.RespAd;
import com.evtalor.threebears.model.resp.VideoTag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频 (long and short videos, user posts). Counts, times and flags are strings, "1" meaning on.
 * Everything it holds is Serializable, so a Video can travel in a Bundle.
 */
public class Video implements Serializable {
    /**
     * A fixed version id, so serialized copies stay readable while the class keeps its shape.
     */
    private static final long serialVersionUID = 1L;
    public String id;
    public String title;
    public String short_title;
    public String image;
    public String intro;
    /**
     * 图片帖的图片地址
     */
    public ArrayList<String> gallery;
    /**
     * image_num is a string, even though gallery holds the image list itself.
     */
    public String image_num;
    public String cate_id;
    public String cate_title;
    public String game_title;
    public String duration;
    public String publish_time;
    public String create_time;
    public String show_time;
    public String play_num;
    public String comment_num;
    public String like_num;
    public String top_num;
    public String nums;
    public String fans_num;
    public String status;
    public String show_type;        // "2": 横幅广告
    public String is_short;
    public String is_download;
    public String is_good;
    public String like_status;
    public String top_status;
    public String fav_status;
    public String collect_status;
    public String follow_status;
    public String lottery_status;

    // 发布者
    public String uid;
    public String nickname;
    public String nickname_color;
    public String user_image;
    public String user_avatar;
    /**
     * level is an int here, unlike User.level.
     */
    public int level;
    public String approve_icon;
    public String approve_title_icon;

    // 主播
    public String anchor_id;
    public String anchor_name;
    public String anchor_image;
    /**
     * The nested anchor sits beside the flat anchor_id, anchor_name and anchor_image fields. Both
     * forms exist, and nothing here keeps them in step.
     */
    public Anchor anchor;

    // 播放
    public String barrage_url;
    public String page_link;
    public LoopVideo loop;
    public List<VideoUrlBranch> source_list;
    public int parse_order;
    public VideoStreamsizes stream_size;
    /**
     * ad and ad_play are separate RespAd lists on the same video.
     */
    public List<RespAd> ad;
    public List<RespAd> ad_play;

    public VideoLottery lottery;
    public Notice notice;
    public IconShow icon_show;
    public PlayTopic topic;
    public List<VideoTag> video_tag;
    public Editor fx_comment;        // 赛事解说的点评
    /**
     * Both lists hold full Video objects, so serializing a Video also serializes each nested one.
     * The local fields below are not transient, so they go along too.
     */
    public List<Video> recommend_video_list;
    public List<Video> relate_video_list;

    /**
     * Local only: the video is a short one.
     */
    public boolean mIsShortVideo;
    /**
     * Local only: the album the video is played from.
     */
    public String mAlbumId;
}
