/*
 * Holds one reply to a post, read through getters; top_status is the only field with a setter, and
 * approve_title_icon is a public field read directly.
 */
package com.evtalor.threebears.model;

public class ReplyItem {
	private String id;
	private String uid;
	private String approve_icon;
	public String approve_title_icon;
	private String approve_title;
	private String nickname;
	private String image;
	private String content;
	private String create_time;
	private String to_user;
	private String top_status;
	private String top_num;

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return create_time;
	}

	public String getTopStatus() {
		return top_status;
	}

	/**
	 * Changes top_status in place on this object; top_num is left as it was.
	 */
	public void setTopStatus(String top_status) {
		this.top_status=top_status;
	}

	public String getUid() {
		return uid;
	}
	public String getApproveIcon(){
		return approve_icon;
	}
	public String getNickname(){
		return nickname;
	}

	public String getImage() {
		return image;
	}

	public String getToUser() {
		return to_user;
	}
}
