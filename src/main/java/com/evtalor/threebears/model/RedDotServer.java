/*
 * Holds one string per badge area, each public and also reachable through a matching getter and
 * setter pair. The accessors only read or write the field, so callers may use either path with no
 * difference in result. Nothing converts the values, so they stay exactly as assigned and are null
 * until set.
 */
package com.evtalor.threebears.model;

public class RedDotServer {
	// 我的
	public String my;
	// 我的消息
	public String notice_center;
	// 我的抽奖
	public String my_lottery;
	// 常规活动
	public String bear_activity;
	// 活动消息
	public String contact_message;
	// 公告
	public String bear_announce;
	// 熊粉服务
	public String bear_service;
	// 发现
	public String find;
	/**
	 * Unlike its neighbours this field has no label, but it is handled like the rest and has its
	 * own accessor pair further down.
	 */
	public String order_update;
	// 任务中心
	public String task_center;
	// 赚取饼干
	public String earn_biscuit;
	// 熊粉中心
	public String bear_cup;
	// 活动中心
	public String activity_center;

	public String getMy() {
		return my;
	}

	public void setMy(String my) {
		this.my = my;
	}

	/**
	 * The underscore kept in the accessor name makes the bean property name derived from it,
	 * notice_center, equal the field name, and the same holds for every accessor here.
	 */
	public String getNotice_center() {
		return notice_center;
	}

	public void setNotice_center(String notice_center) {
		this.notice_center = notice_center;
	}

	public String getMy_lottery() {
		return my_lottery;
	}

	public void setMy_lottery(String my_lottery) {
		this.my_lottery = my_lottery;
	}

	public String getBear_activity() {
		return bear_activity;
	}

	public void setBear_activity(String bear_activity) {
		this.bear_activity = bear_activity;
	}

	public String getContact_message() {
		return contact_message;
	}

	public void setContact_message(String contact_message) {
		this.contact_message = contact_message;
	}

	public String getBear_announce() {
		return bear_announce;
	}

	public void setBear_announce(String bear_announce) {
		this.bear_announce = bear_announce;
	}

	public String getBear_service() {
		return bear_service;
	}

	public void setBear_service(String bear_service) {
		this.bear_service = bear_service;
	}

	public String getOrder_update() {
		return order_update;
	}

	public void setOrder_update(String order_update) {
		this.order_update = order_update;
	}

	public String getFind() {
		return find;
	}

	public void setFind(String find) {
		this.find = find;
	}

	public String getTask_center() {
		return task_center;
	}

	public void setTask_center(String task_center) {
		this.task_center = task_center;
	}

	public String getEarn_biscuit() {
		return earn_biscuit;
	}

	public void setEarn_biscuit(String earn_biscuit) {
		this.earn_biscuit = earn_biscuit;
	}

	public String getBear_cup() {
		return bear_cup;
	}

	public void setBear_cup(String bear_cup) {
		this.bear_cup = bear_cup;
	}

	public String getActivity_center() {
		return activity_center;
	}

	public void setActivity_center(String activity_center) {
		this.activity_center = activity_center;
	}

}
