/*
 * Holds only page and pagesize strings; module and service come from the caller.
 */
package com.evtalor.threebears.model.request;

public class PagingRequest extends BaseRequest {

	public PagingRequest(String module, String service) {
		super(module, service);
	}
	
	public String page;
	public String pagesize;
}
