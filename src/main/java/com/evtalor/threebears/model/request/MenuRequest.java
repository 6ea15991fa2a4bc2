/*
 * Request carrying a menu array of MenuItem2 entries, each an id with a status.
 */
package com.evtalor.threebears.model.request;

public class MenuRequest extends BaseRequest {

	public MenuItem2[] menu;

	public class MenuItem2 {
		public String id;
		public String status;
	}

	public MenuRequest(String apiModule, String apiName) {
		super(apiModule, apiName);
	}
}
