/*
 * Holds cate_id with page and pagesize as strings; module and service come from the caller.
 */
package com.evtalor.threebears.model.request;

public class CatePageRequest extends BaseRequest {
	
	public CatePageRequest(String module, String service) {
		super(module, service);
	}

	public String pagesize;
	public String page;
	public String cate_id;
	
}
