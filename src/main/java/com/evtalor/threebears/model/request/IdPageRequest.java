/*
 * Paged request for one id, with page and pagesize sent as strings.
 */
package com.evtalor.threebears.model.request;

public class IdPageRequest extends BaseRequest {
	public String id;
	public String page;

	public String pagesize;

	public IdPageRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
