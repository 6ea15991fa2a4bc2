/*
 * Entry with id, status and type; the constructor sets id and status, so type stays null until
 * assigned.
 */
package com.evtalor.threebears.model.request;

public class ItemStatus {
	public String id;
	public String status;
	public String type;

	public ItemStatus(String id, String status) {
		super();
		this.id = id;
		this.status = status;
	}

}
