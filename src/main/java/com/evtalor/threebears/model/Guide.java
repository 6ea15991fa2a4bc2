/*
 * Holds a game id and game name pair, both as strings.
 */
package com.evtalor.threebears.model;

public class Guide {
	public String gid;// 赛事id
	public String game_name;//	赛事名称
}
