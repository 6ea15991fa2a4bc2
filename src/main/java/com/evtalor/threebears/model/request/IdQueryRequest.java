/*
 * Request carrying a lone id for a caller-named module and API.
 */
package com.evtalor.threebears.model.request;

public class IdQueryRequest extends BaseRequest {

	public String id;

	public IdQueryRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
