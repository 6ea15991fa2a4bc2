/*
 * Request carrying only an int page, which is sent even when it is 0.
 */
package com.evtalor.threebears.model.request;

public class PageRequest extends BaseRequest {
	public int page;

	public PageRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
