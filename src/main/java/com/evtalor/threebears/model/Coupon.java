/*
 * Holds one coupon record with every field kept as a String, including counts, prices and times,
 * so callers must parse any numbers themselves.
 */
package com.evtalor.threebears.model;

public class  Coupon {

	public String id;
	public String uid;
	public String title;
	public String remark;
	public String image;
	public String start_time;
	public String end_time;
	public String num;
	public String total_price;
	public String get_price;
	public String surplus;
	public String create_time;
	public String update_time;
	public String is_get;
	public String nickname;

}
