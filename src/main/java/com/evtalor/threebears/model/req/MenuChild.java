/*
 * Id and status pair, both strings, used as the entries of FavVideoOrNot's collect list.
 */
package com.evtalor.threebears.model.req;

public class MenuChild {
    public MenuChild(String id, String status) {
		super();
		this.id = id;
		this.status = status;
	}
	public String id;
    public String status;
}
