/*
 * Serializable hot reply shown under a topic, linked through bbs_id, with like count and like
 * status kept as strings.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

/**
 * 话题下部的热议回复
 */

public class Reply implements Serializable {
    public String id;
    public String bbs_id;
    public String nickname;  // 昵称
    public String image;  // 头像
    public String create_time;
    public String content;
    public String like_num;
    public String like_status;
    public String to_user;
}
