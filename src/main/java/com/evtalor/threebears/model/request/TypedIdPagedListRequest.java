/*
 * Paged request with id and type filters, sent as strings, for a caller-named API.
 */
package com.evtalor.threebears.model.request;

public class TypedIdPagedListRequest extends BaseRequest {

	public String id;
	public String type;
	public String page;

	public String pagesize;

	public TypedIdPagedListRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
