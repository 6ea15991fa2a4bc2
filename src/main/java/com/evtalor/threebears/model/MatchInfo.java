/*
 * Serializable event details: text fields plus a team list, an album list and a third list whose
 * items are typed only as Object.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;
import java.util.List;

/**
 * 赛事数据
 */

public class MatchInfo implements Serializable {
    public String id;
    public String title;
    public String intro;
    public String image;
    public String background;
    public String feature_show;
    public String create_time;
    public List<MatchSide> team_list;  // 队伍列表
    public List<MatchAblum> album_list;  // 相册
    public List<Object> album_match_list;
}
