/*
 * Holds an id plus page and pagesize as strings; the caller supplies module and service.
 */
package com.evtalor.threebears.model.request;

public class IdPagingRequest extends BaseRequest {
	public IdPagingRequest(String module, String service) {
		super(module, service);
	}

	public String id;
	public String page;
	public String pagesize;

}
