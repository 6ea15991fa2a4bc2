/*
 * Holds one id; module and service are passed in by the caller.
 */
package com.evtalor.threebears.model.request;

public class IdRequest extends BaseRequest {

	public IdRequest(String module, String service) {
		super(module, service);
	}

	public String id;
}
