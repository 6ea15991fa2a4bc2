/*
 * Paging-only request whose two fields are strings, for a caller-named API.
 */
package com.evtalor.threebears.model.request;

public class PagedListRequest extends BaseRequest{
	public String page;
	public String pagesize;
	public PagedListRequest(String apiModule, String apiName) {
		super(apiModule, apiName);
	}
}
