package com.evtalor.threebears.model;

import java.util.List;

public class MainChoice {
	public String id;//否	int	精彩推荐id
	public String title;//否	string	精彩推荐标题
	/**
	 * Every new instance starts at page 2, not 1; video_list starts null.
	 */
	public int page=2;
	public List<Video> video_list;
}
