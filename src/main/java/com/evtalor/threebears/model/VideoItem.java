/*
 * Holds one video listing with anchor, game, timing and lottery fields read through getters, while
 * source_id and is_download are public fields. Several getters are second names for the same
 * field: getGameName mirrors getGameTitle, getGameTime returns duration, getLastTime returns
 * publish_time, getPresentIcon returns lottery_status and getGroupName returns publish_str.
 */
package com.evtalor.threebears.model;

public class VideoItem {
	public String source_id;
	private String id;
	private String anchor_id;
	private String anchor_name;
	private String anchor_image;
	private String title;
	private String short_title;
	private String game_title;
	private String image;
	private String duration;
	private String publish_time;
	private String publish_str;
	private String comment_num;
	private String lottery_status;
	private String play_num;
	private String code;
	private StreamSizes stream_size;
	public String is_download;

	/**
	 * Sizes per quality as Strings, named like the stream types VideoFormat knows; it is
	 * non-static, so each instance needs an enclosing VideoItem.
	 */
	public class StreamSizes {
		private String normal;
		private String low;
		private String high;
		private String hd2;
	}

	public String getGameTitle(){
		return game_title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDuration() {
		return duration;
	}

	public String getPublishTime() {
		return publish_time;
	}

	public String getImage() {
		return image;
	}

	public String getAnchorId() {
		return anchor_id;
	}

	public String getAnchorName() {
		return anchor_name;
	}

	public String getLotteryStatus() {
		return lottery_status;
	}

	public String getPublishStr() {
		return publish_str;
	}

	public String getGameName() {
		return game_title;
	}

	public String getGameTime() {
		return duration;
	}

	public String getLastTime() {
		return publish_time;
	}

	public String getPresentIcon() {
		return lottery_status;
	}

	/**
	 * Videos are grouped under their publish_str (the day they came out).
	 */
	public String getGroupName() {
		return publish_str;
	}
}
