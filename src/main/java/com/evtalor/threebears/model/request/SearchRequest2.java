/*
 * Holds content, title, type, cate_id, page and pageSize strings; the page size field is spelled
 * pageSize here, not pagesize.
 */
package com.evtalor.threebears.model.request;

public class SearchRequest2 extends BaseRequest {

	public SearchRequest2(String module, String service) {
		super(module, service);
	}
	
	public String pageSize;
	public String content;
	public String title;
	public String type;
	public String page;
	public String cate_id;
	
}
