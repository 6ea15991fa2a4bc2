/*
 * Serializable post holding author details, text, counters and images; counts such as share_num,
 * view_num, reply_num and like_num are Strings, while level is an int.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TopicMessage implements Serializable{
	public String id;
	public String uid;
	public String approve_icon;
	public String approve_title;
	public String approve_title_icon;
	public String nickname;
	public String nickname_color;
	public String image;
	public int level;
	public String title;
	public String content;
	public String create_time;
	public String share_num;
	public String view_num;
	public String reply_num;
	public String like_num;
	public List<User> like_user;
	public String like_status;
	public String topic_title;
	public String cate_id;
	public String cate_title;
    public String cate_image;
	public String report_status;
	public String type;
	/**
	 * Declared as ArrayList, which is Serializable, rather than as the List interface.
	 */
	public ArrayList<String> images;
	public String join_id;
	public TypeAct join_info;
	public String topic_id;
	public String dynamic_num;
	public String anchor_name;
}
