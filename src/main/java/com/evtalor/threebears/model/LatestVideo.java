/*
 * Public-field data holder for a video entry with a nested VideoStreamsizes; every field starts as
 * null, and there are no accessors or checks.
 */
package com.evtalor.threebears.model;

public class LatestVideo {
	public String id;
	public String short_title;
	public VideoStreamsizes stream_size;

	public String icon_title;
	public String duration;
	public String code;
	public String game_title;
	public String anchor_id;// 主播id
	public String anchor_image;
	public String lottery_status;// 抽奖状态
	public String play_num;// 播放数
	public String comment_num;
	public String publish_time;
	public String image;

	public String anchor_name;
	public String title;

}
