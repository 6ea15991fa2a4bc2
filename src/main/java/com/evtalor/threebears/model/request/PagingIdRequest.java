/*
 * Holds page, pagesize and id as strings; the caller supplies module and service.
 */
package com.evtalor.threebears.model.request;

public class PagingIdRequest extends BaseRequest {

	public PagingIdRequest(String module, String service) {
		super(module, service);
	}
	
	public String page;
	public String pagesize;
	public String id;
}
