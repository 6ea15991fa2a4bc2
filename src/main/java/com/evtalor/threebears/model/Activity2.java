/*
 * Holds an activity's fields. Only id and image are readable, and image is exposed by two
 * equivalent getters.
 */
package com.evtalor.threebears.model;

public class Activity2 {

	private String id;
	private String title;
	private String start_time;
	private String end_time;
	private String deadline;
	private String image;

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getImageUrl() {
		return image;
	}

}
