/*
 * Paged search body with keyword, type, category, sort, duration and get_cate filters. Null
 * filters are left out of the JSON.
 */
package com.evtalor.threebears.model.request;

public class SearchRequest extends BaseRequest {

	public String keyword;
	public String type;
	public String cate_id;
	public String sort;
	public String page;   
	public String pagesize;
	public String duration;
	public String get_cate;

	public SearchRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}


}
