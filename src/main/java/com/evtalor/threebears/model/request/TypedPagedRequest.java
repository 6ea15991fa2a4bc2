/*
 * Paged request with type and id strings for a caller-named module and API.
 */
package com.evtalor.threebears.model.request;

public class TypedPagedRequest extends BaseRequest {
	public String type;
	public String page;

	public String id;
	public String pagesize;

	public TypedPagedRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
