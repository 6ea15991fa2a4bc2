/*
 * Serializable comment record; a comment can hold its replies in reply_data as further Comment
 * objects, so replies nest as deep as the data goes.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;
import java.util.List;

/**
 * 评论数据
 */

public class Comment implements Serializable {
    public String id;
    public String uid;
    public String create_time;
    public String image;
    public String nickname;
    public String nickname_color;
    public int dian_zan_resource;
    public String content;
    public int top_status;
    public int report_status;
    public int level;
    public String top_num;
    public String approve_title;  // 用户认证标题
    public String approve_icon;  // 用户认证图标
    public String approve_title_icon;  // 用户认证标题图标
    public String is_hot; // 是否是热门评论
    public String reply_num;  // 回复数量，对此条评论回复的数量
    /**
     * reply_num is a separate string and is not computed from this list's size.
     */
    public List<Comment> reply_data;  // 回复列表，对此条评论回复的评论列表；
    public String to_user;
}
