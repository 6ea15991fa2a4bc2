package com.evtalor.threebears.model;

/**
 * 比赛实时比分
 */
public class MatchData {
	public String title;//比赛标题
	public String id;//比赛id
	/**
	 * Both sides start null; check each before reading name or score.
	 */
	public MatchSide side1;//主队数据
	public MatchSide side2;//客队数据
	public String create_time;//比赛数据最新刷新时间
}
