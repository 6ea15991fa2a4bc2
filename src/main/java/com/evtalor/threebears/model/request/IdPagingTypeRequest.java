/*
 * Holds id, page, pagesize and type as strings; the constructor forwards the caller's module and
 * service.
 */
package com.evtalor.threebears.model.request;

public class IdPagingTypeRequest extends BaseRequest
{

	public IdPagingTypeRequest(String module, String service) {
		super(module, service);
	}
	
	public String id;
	public String page;
	public String pagesize;
	public String type;
	
}
