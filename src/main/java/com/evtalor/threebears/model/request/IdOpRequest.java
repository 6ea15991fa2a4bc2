package com.evtalor.threebears.model.request;

/**
 * Request sending just an id to a caller-named module and API.
 */
public class IdOpRequest extends BaseRequest {

	public String id;

	public IdOpRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
