/*
 * Serializable entry of an id, title, image and link, all kept as Strings.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

public class VideoFocus implements Serializable{
	public String id;
	public String title;
	public String image;
	public String link;
}
