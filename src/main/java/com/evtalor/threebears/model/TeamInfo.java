/*
 * Serializable team under a hot event, with a player list of Contestant entries and a video list
 * alongside display and count strings.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;
import java.util.List;

/**
 * 热门赛事下对应的战队
 */

public class TeamInfo implements Serializable {
    public String id;
    public String title;
    public String image;
    public String background;
    public String play_num;  //  播放量
    public String title_short;
    public String intro;
    public String video_num;
    public List<Contestant> contestant_list;  // 选手列表
    public List<Video> video_list;  // 系列视频
}
