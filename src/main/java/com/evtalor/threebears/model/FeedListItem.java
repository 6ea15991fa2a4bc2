/*
 * Holds a single string for one feed list entry's person name text.
 */
package com.evtalor.threebears.model;

public class FeedListItem {
	public String feedpersonname;//赞过某某某 点击查看全部
}
