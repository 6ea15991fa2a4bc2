package com.evtalor.threebears.model.request;

// Only Id is representing the body
public class IdBodyRequest extends BaseRequest {
	/**
	 * Left out of the params while null; the endpoint comes from the caller.
	 */
	public String id;
	public IdBodyRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
