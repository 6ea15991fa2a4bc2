/*
 * Holds a video tag's data. Only id, title and check are readable, and check is the one field
 * callers can change through a setter. The flag, image, sort and creation fields are stored
 * without any accessor here.
 */
package com.evtalor.threebears.model;

public class VideoTag2 {
	private String id;
	private String title;
	private String intro;
	private String pid;
	private String thumb;
	private String path;
	private String check;
	private String flag;
	private String flag_cate;
	private String flag_index;
	private String flag_rank;
	private String flag_index_cate;
	private String image_tv;
	private String create_time;
	private String sort;

	public String getCheck() {
		return check;
	}

	public void setCheck(String check) {
		this.check = check;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

}
