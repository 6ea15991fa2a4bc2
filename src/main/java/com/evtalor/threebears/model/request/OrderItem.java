/*
 * The constructor stores id, type and status. The fields stay public, so they can still be changed
 * afterwards.
 */
package com.evtalor.threebears.model.request;

/**
 * One entry of User/order (OrderRequest2.order): what is ordered and its new status.
 */
public class OrderItem {
	public String id;
	public String type;
	public String status;

	public OrderItem(String id, String type, String status) {
		super();
		this.id = id;
		this.type = type;
		this.status = status;
	}
}
