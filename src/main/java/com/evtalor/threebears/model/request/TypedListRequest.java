/*
 * Paged request filtered only by a string type.
 */
package com.evtalor.threebears.model.request;

public class TypedListRequest extends BaseRequest {
	public String type;
	public String page;
	public String pagesize;

	public TypedListRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
