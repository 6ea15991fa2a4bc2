/*
 * Holds a single id; the constructor forwards the caller's module and service.
 */
package com.evtalor.threebears.model.request;

public class IdOnlyRequest2 extends BaseRequest {

	public IdOnlyRequest2(String module, String service) {
		super(module, service);
	}

	public String id;
}
