/*
 * Task data holding progress counters and a nested list of the same type for sub-tasks.
 */
package com.evtalor.threebears.model;

import java.util.List;

public class MissionItem {
	public String get_currency;
	public int currency_limit;// 完成此任务需要观看的直播时间， 用作进度比例的计算
	public String id;
	public int user_action_num;// 已观看的直播时间
	public String link;
	public String title;// 任务大类名称
	public int type;// 任务类型
	public List<MissionItem> task;// 小任务列表
	public String image;
	public List<Mission> missionList;

	/**
	 * The string leaves out get_currency, title and missionList; task prints through
	 * List.toString, which calls each child's toString, or as null when unset.
	 */
	@Override
	public String toString() {

		return "id=" + id + ",currency_limit=" + currency_limit + ",user_action_num=" + user_action_num + ",link=" + link + ",type="
				+ type + ",image=" + image + "\ntask" + task;
	}
}
