/*
 * Plain id and title pair; the constructor sets both fields directly.
 */
package com.evtalor.threebears.model.request;

public class GameItem {
	public String id;
	public String title;

	public GameItem(String id, String title) {
		super();
		this.id = id;
		this.title = title;
	}

}
