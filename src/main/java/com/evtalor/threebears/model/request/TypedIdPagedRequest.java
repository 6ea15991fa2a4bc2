/*
 * Request with string type, id and paging fields, for a caller-named module and API.
 */
package com.evtalor.threebears.model.request;

public class TypedIdPagedRequest extends BaseRequest {
	public String type;
	public String id;
	public String page;
	public String pagesize;

	public TypedIdPagedRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
