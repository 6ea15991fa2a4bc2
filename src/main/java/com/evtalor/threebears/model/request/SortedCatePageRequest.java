/*
 * Holds id, cate_id and sort with page and pagesize strings; module and service come from the
 * caller.
 */
package com.evtalor.threebears.model.request;

public class SortedCatePageRequest extends BaseRequest {

	public SortedCatePageRequest(String module, String service) {
		super(module, service);
	}

	public String id;
	public String cate_id;
	public String sort;
	public String page;
	public String pagesize;

}
