/*
 * Serializable social post that also carries its author's display data, category, topic, counts
 * and join info. Counts and flags such as is_top and like_status are strings; level is an int.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 社交信息话题实体，同时提供了额外的用户数据
 */

public class SocialGround implements Serializable {
    public String id;
    public String uid;    // 用户id
    public String type;   // 类型
    public String cate_title;
    public String cate_id;
    public String cate_image;
    public String topic_title;  // 话题标题
    public String topic_id;  // 话题id
    /**
     * Declared as ArrayList, which is Serializable, so the image list is written out when the post
     * is serialized.
     */
    public ArrayList<String> images;  // 上传的图片
    public String content;  // 内容
    public String image;  // 头像
    public String nickname;  // 昵称
    public String nickname_color;
    public String is_top;  // 是否置顶；
    public String reply_num;  // 回复数量；
    public String like_num;  // 点赞数量；
    public String create_time;  // 发布帖子时间
    public String report_status;
    public String like_status;  // 用户对此贴子点赞状态；
    public String join_id;
    public String share_num;
    public String approve_title;  // 用户认证标题
    public String approve_icon;  // 用户认证图标
    public String approve_title_icon;  // 用户认证标题图标
    public int level;
    public TypeAct join_info;
}
