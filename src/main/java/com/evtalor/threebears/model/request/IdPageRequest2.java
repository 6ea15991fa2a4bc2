/*
 * Holds an id and a page string, with no pagesize; module and service come from the caller.
 */
package com.evtalor.threebears.model.request;

public class IdPageRequest2 extends BaseRequest {

	public IdPageRequest2(String module, String service) {
		super(module, service);
	}

	public String id;
	public String page;

}
