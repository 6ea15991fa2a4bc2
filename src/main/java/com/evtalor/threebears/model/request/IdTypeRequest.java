/*
 * Pairs an id with a type; module and service come from the caller.
 */
package com.evtalor.threebears.model.request;

public class IdTypeRequest extends BaseRequest {

	public IdTypeRequest(String module, String service) {
		super(module, service);
	}

	public String id;
	public String type;
}
