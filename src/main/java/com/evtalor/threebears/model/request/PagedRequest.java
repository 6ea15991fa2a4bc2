/*
 * Request whose body is only string page and pagesize, for a caller-named API.
 */
package com.evtalor.threebears.model.request;

public class PagedRequest extends BaseRequest {

	public String page;
	public String pagesize;

	public PagedRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
