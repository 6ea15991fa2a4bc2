/*
 * Request carrying an order array whose items each have an id, a type and a status.
 */
package com.evtalor.threebears.model.request;

public class OrderRequest extends BaseRequest {

	public OrderItem[] order;

	public class OrderItem {
		public String id;
		public String type;
		public String status;
	}

	public OrderRequest(String apiModule, String apiName) {
		super(apiModule, apiName);
	}
}
