/*
 * A month of sign-in data: the date parts, keep_days, the SignDay entries and the tips.
 */
package com.evtalor.threebears.model;

import java.util.List;

public class SignInCalendar {
	
	public String year;
	public String month;
	public String day;
	public String keep_days;
	public List<SignDay> days;
	public String[] tips;
}
