package com.evtalor.threebears.model;

/**
 * All fields are public strings and stay null until assigned.
 */
public class JumpItem {
	public String id;

	public String jump_type;

	public String image;

	// Present the redirect link
	public String jump_link;

}
