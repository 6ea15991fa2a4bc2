/*
 * One day of a sign-in calendar; day, weekNo, signIn and is_today are all Strings, and toString
 * lists each of them.
 */
package com.evtalor.threebears.model;

public class SignDay {
	
	public String day;
	public String weekNo;
	public String signIn;
	public String is_today;
	
	@Override
	public String toString() {
		return "SignDay{" +
				"day='" + day + '\'' +
				", weekNo='" + weekNo + '\'' +
				", signIn='" + signIn + '\'' +
				", is_today='" + is_today + '\'' +
				'}';
	}
}
