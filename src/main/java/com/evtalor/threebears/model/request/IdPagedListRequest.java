/*
 * Id-scoped paged list request whose page values are strings, for a caller-named API.
 */
package com.evtalor.threebears.model.request;

public class IdPagedListRequest extends BaseRequest {
	public String id;
	public String page;

	public String pagesize;

	public IdPagedListRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
