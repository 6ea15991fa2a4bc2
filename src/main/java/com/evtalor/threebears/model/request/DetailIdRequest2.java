/*
 * Holds a single id; the caller supplies module and service at construction.
 */
package com.evtalor.threebears.model.request;

public class DetailIdRequest2 extends BaseRequest {

	public DetailIdRequest2(String module, String service) {
		super(module, service);
	}
	
	public String id;
}
