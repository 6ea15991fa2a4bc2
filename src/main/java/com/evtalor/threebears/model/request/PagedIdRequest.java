/*
 * Holds id, page and pagesize as strings; module and service come from the caller.
 */
package com.evtalor.threebears.model.request;

public class PagedIdRequest extends BaseRequest {

	public PagedIdRequest(String module, String service) {
		super(module, service);
	}

	public String id;
	public String page;
	public String pagesize;
}
