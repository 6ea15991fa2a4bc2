/*
 * Serializable game action entry with link data from LinkItem; all its own fields are strings
 * except game_info, which holds the linked game.
 */
package com.evtalor.threebears.model;

import com.evtalor.threebears.model.resp.Game;

import java.io.Serializable;

public class Action extends LinkItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String game_name;  // 比赛名称
    public String detail;
    public String video_info;  // 视频详细
    public String create_time;
    public String is_current;
    public String status;
    public Game game_info;
}
