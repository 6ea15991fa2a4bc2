/*
 * Serializable holder for a message with author details, counts kept as Strings, an int level and
 * an optional reply Comment.
 */
package com.evtalor.threebears.model.resp;

import com.evtalor.threebears.model.Comment;

import java.io.Serializable;
import java.util.ArrayList;

public class Message implements Serializable {
    private static final long serialVersionUID = 1L;
    public String approve_icon;
    public String approve_title;
    public String approve_title_icon;
    public String comment_num;
    public String content;
    public String nickname;
    public String create_time;
    public String image;
    public String id;
    public String intro;
    /**
     * Unlike the counts, level is an int, so it reads 0 when unset.
     */
    public int level;
    public String like_num;
    public String reply_num;
    public String status;
    public String title;
    public String uid;
    public String to_user;
    public String nickname_color;
    public Comment reply;

    /**
     * This image list sits alongside the single image field, and both are null until assigned.
     */
    public ArrayList<String> gallery;
    public String cate_id;
    public String reply_time;

}
