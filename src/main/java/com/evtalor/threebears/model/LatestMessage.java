/*
 * Persists, through ORMLite, one row of per-section update markers: for each of twelve app
 * sections a long column holds the latest known ID, and a boolean column named with an IsLatest
 * suffix flags whether that section is current. The save_time long records a save time for the
 * row. The id field is the primary key and starts at 1, so every instance built without changing
 * it addresses the same key. Column names equal the Java field names except saveTime, which is
 * stored as save_time.
 */
package com.evtalor.threebears.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite reads this fixed table name and the DatabaseField annotations below to build columns,
 * with DataType.LONG or DataType.BOOLEAN set explicitly on each. Renaming a Java field leaves its
 * column unchanged, because every column name is written in its annotation, but editing a
 * columnName string or adding a new ID and IsLatest pair changes the expected schema, so a table
 * already stored under the old names no longer matches it.
 */
@DatabaseTable(tableName="tb_latest_message")
public class LatestMessage implements Serializable {
	/**
	 * 消息值
	 * */
	@DatabaseField(columnName = "id", dataType = DataType.LONG, id=true)
	public long id=1;
	
	/**
	 * 保存时间
	 * */
	@DatabaseField(columnName = "save_time", dataType = DataType.LONG)
	public long saveTime;
	/**
	 * 最新活动中心的ID
	 * */
	@DatabaseField(columnName = "activity_center", dataType = DataType.LONG)
	public long activity_center;
	
	/**
	 * 活动中心是否最新
	 * */
	@DatabaseField(columnName = "activity_centerIsLatest", dataType = DataType.BOOLEAN)
	public boolean activity_centerIsLatest;
	
	/**
	 * 最新每天赢啤酒的ID
	 * */
	@DatabaseField(columnName = "earn_biscuit", dataType = DataType.LONG)
	public long earn_biscuit;
	
	/**
	 * 每天赢啤酒是否最新
	 * */
	@DatabaseField(columnName = "earn_biscuitIsLatest", dataType = DataType.BOOLEAN)
	public boolean earn_biscuitIsLatest;
	
	/**
	 * 最新找茬的ID
	 * */
	@DatabaseField(columnName = "find", dataType = DataType.LONG)
	public long find;
	
	/**
	 * 找茬是否最新
	 * */
	@DatabaseField(columnName = "findIsLatest", dataType = DataType.BOOLEAN)
	public boolean findIsLatest;
	
	/**
	 * 最新首页的ID
	 * */
	@DatabaseField(columnName = "my", dataType = DataType.LONG)
	public long my;
	
	/**
	 * 首页是否最新
	 * */
	@DatabaseField(columnName = "myIsLatest", dataType = DataType.BOOLEAN)
	public boolean myIsLatest;
	
	/**
	 * 最新任务中心的ID
	 * */
	@DatabaseField(columnName = "task_center", dataType = DataType.LONG)
	public long task_center;
	
	/**
	 * 任务中心是否最新
	 * */
	@DatabaseField(columnName = "task_centerIsLatest", dataType = DataType.BOOLEAN)
	public boolean task_centerIsLatest;
	
	/**
	 * 最新公告中心的ID
	 * */
	@DatabaseField(columnName = "notice_center", dataType = DataType.LONG)
	public long notice_center;
	
	/**
	 * 公告中心是否最新
	 * */
	@DatabaseField(columnName = "notice_centerIsLatest", dataType = DataType.BOOLEAN)
	public boolean notice_centerIsLatest;
	
	/**
	 * 最新熊年年兑的ID
	 * */
	@DatabaseField(columnName = "bear_activity", dataType = DataType.LONG)
	public long bear_activity;
	
	/**
	 * 熊年年兑是否最新
	 * */
	@DatabaseField(columnName = "bear_activityIsLatest", dataType = DataType.BOOLEAN)
	public boolean bear_activityIsLatest;
	
	/**
	 * 最新熊年有奖的ID
	 * */
	@DatabaseField(columnName = "my_lottery", dataType = DataType.LONG)
	public long my_lottery;
	
	/**
	 * 熊年有奖是否最新
	 * */
	@DatabaseField(columnName = "my_lotteryIsLatest", dataType = DataType.BOOLEAN)
	public boolean my_lotteryIsLatest;
	
	/**
	 * 最新我的奖杯的ID
	 * */
	@DatabaseField(columnName = "bear_cup", dataType = DataType.LONG)
	public long bear_cup;
	
	/**
	 * 我的奖杯是否最新
	 * */
	@DatabaseField(columnName = "bear_cupIsLatest", dataType = DataType.BOOLEAN)
	public boolean bear_cupIsLatest;
	
	/**
	 * 最新联系客服的ID
	 * */
	@DatabaseField(columnName = "bear_service", dataType = DataType.LONG)
	public long bear_service;
	
	/**
	 * 联系客服是否最新
	 * */
	@DatabaseField(columnName = "bear_serviceIsLatest", dataType = DataType.BOOLEAN)
	public boolean bear_serviceIsLatest;
	
	/**
	 * 最新订单更新的ID
	 * */
	@DatabaseField(columnName = "order_update", dataType = DataType.LONG)
	public long order_update;
	
	/**
	 * 订单更新是否最新
	 * */
	@DatabaseField(columnName = "order_updateIsLatest", dataType = DataType.BOOLEAN)
	public boolean order_updateIsLatest;
	
	/**
	 * 最新联系消息的ID
	 * */
	@DatabaseField(columnName = "contact_message", dataType = DataType.LONG)
	public long contact_message;
	
	/**
	 * 联系消息是否最新
	 * */
	@DatabaseField(columnName = "contact_messageIsLatest", dataType = DataType.BOOLEAN)
	public boolean contact_messageIsLatest;
}
