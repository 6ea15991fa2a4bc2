/*
 * Stores two private strings behind plain getters and setters, which do no checks or conversion,
 * so null is stored and returned as given.
 */
package com.evtalor.threebears.model;

public class MybookHorizontalItem {
	private String anchorName;
	private String anchorPicUrl;

	public String getanchorName() {
		return anchorName;
	}

	public void setanchorName(String anchorName) {
		this.anchorName = anchorName;
	}

	public String getanchorPicUrl() {
		return anchorPicUrl;
	}

	public void setanchorPicUrl(String anchorPicUrl) {
		this.anchorPicUrl = anchorPicUrl;
	}

}
