/*
 * Public-field record of a mission. Its task list nests further Mission2 entries recursively.
 */
package com.evtalor.threebears.model;

import java.util.List;

public class Mission2 {
	public String id;
	public String title;
	public String image;
	public String link;
	public String get_currency;
	public int type;
	public int currency_limit;
	public int user_action_num;
	public List<Mission2> task;

	public List<Mission> missionList;

	/**
	 * Debug text that leaves out title and get_currency. task prints through List.toString, which
	 * recurses into the child missions.
	 */
	public String toString() {
		return "id=" + id + ",currency_limit=" + currency_limit
				+ ",user_action_num=" + user_action_num + ",link=" + link
				+ ",type=" + type + ",image=" + image + "\ntask"
				+ task;
	}
}
