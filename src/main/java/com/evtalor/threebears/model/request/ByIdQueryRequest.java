/*
 * Request sending one id to the module and API the caller names.
 */
package com.evtalor.threebears.model.request;

public class ByIdQueryRequest  extends BaseRequest {

	public String id;

	public ByIdQueryRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
