/*
 * Pairs an id with a type; the caller supplies module and service at construction.
 */
package com.evtalor.threebears.model.request;

public class IdTypeQueryRequest extends BaseRequest {

	public IdTypeQueryRequest(String module, String service) {
		super(module, service);
	}

	public String id;
	public String type;
}
