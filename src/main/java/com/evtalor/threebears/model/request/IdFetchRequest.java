package com.evtalor.threebears.model.request;

/**
 * Request whose only body field is an id, for a caller-named API.
 */
public class IdFetchRequest extends BaseRequest {

	public String id;

	public IdFetchRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
