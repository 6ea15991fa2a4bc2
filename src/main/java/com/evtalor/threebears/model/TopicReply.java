/*
 * Serializable reply entry; like_num, level and report_status are ints here, while top_num stays a
 * String.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

public class TopicReply implements Serializable{
	public String id;
	public String uid;
	public String content;
	public String create_time;
	public String top_num;
	public String top_status;
	public String to_user;
	public String nickname;
	public String nickname_color;
	public String image;
	public String approve_icon;
	public String approve_title;
	public String approve_title_icon;
	public int level;
	public int like_num;
	public String like_status;
	public int report_status;
}
