/*
 * Request sending just page and pagesize strings to the module and API named.
 */
package com.evtalor.threebears.model.request;

public class PagedOnlyRequest  extends BaseRequest {
	public String page;
	public String pagesize;

	public PagedOnlyRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
