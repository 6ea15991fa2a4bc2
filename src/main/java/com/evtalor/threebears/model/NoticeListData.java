/*
 * Groups six NoticesItem values, one per field; any field the data does not fill stays null.
 */
package com.evtalor.threebears.model;

public class NoticeListData {
	public NoticesItem order_update;
	public NoticesItem activity;
	public NoticesItem top;
	public NoticesItem announce;
	public NoticesItem contact;
	public NoticesItem service;

}
