package com.evtalor.threebears.model.request;

/**
 * Request carrying one id for the module and API the caller names.
 */
public class IdOnlyRequest extends BaseRequest {
	public String id;
	public IdOnlyRequest(String apiModule, String apiName) {
		super(apiModule, apiName);
	}
}
