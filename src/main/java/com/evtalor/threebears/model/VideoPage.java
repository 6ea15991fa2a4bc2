/*
 * Public-field record of one listing section: its id, titles, game, rank, category and jump type,
 * a video list and attached ads. page defaults to 2.
 */
package com.evtalor.threebears.model;

import com.evtalor.threebears.model.resp.RespAd;

import java.util.List;

public class VideoPage {

	public String id;
	public String title;
	public String type;
	public String game_id;
	public String game_title;
	public String short_title;

	public int rank_status;

    public int cate_type;

    public int jump_type;

	public List<Video> video_list;

	public List<RespAd> ad;

	public int page = 2;

}
