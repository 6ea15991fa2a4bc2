package com.evtalor.threebears.model;

/***
 * 赛事频道对象
 * @className: GameTabItem
 */
public class GameTabItem {

	public String gameName;// 游戏名称
	/**
	 * Kept as a String, so compare with "0" to "3", not ints.
	 */
	public String gameStatus;// 游戏进程状态，status=0报名中，status=1准备阶段，status=2游戏中，status=3游戏结束
	public String gameID;// 游戏ID

	
}
