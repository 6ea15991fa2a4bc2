/*
 * Request carrying one string type for a caller-named module and API.
 */
package com.evtalor.threebears.model.request;

public class TypeRequest extends BaseRequest {
	public String type;
	public TypeRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
