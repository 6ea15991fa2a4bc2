/*
 * Simple record: imageUrl is an int, while name and date are strings.
 */
package com.evtalor.threebears.model;

public class Waiter {
	public int imageUrl;
	public String name;
	public String date;
	public boolean hasNewInfo;
}
