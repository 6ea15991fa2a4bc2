package com.evtalor.threebears.model;

public class MatchSide implements java.io.Serializable {
	public String id;//比赛id
	public String name;//主/客队名称
	public String image;//主/客队logo
	/**
	 * Score is a String; parse it before comparing sides numerically.
	 */
	public String score;//主/客队得分
	public String type;//主/客队标识 0主队 1客队
}
