/*
 * Adds no fields; it only forwards the caller's module and service to BaseRequest.
 */
package com.evtalor.threebears.model.request;

public class PlainRequest extends BaseRequest {

	public PlainRequest(String module, String service) {
		super(module, service);
	}

}
