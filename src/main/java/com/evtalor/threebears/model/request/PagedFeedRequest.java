/*
 * Request with only string page and pagesize, for a caller-named module and API.
 */
package com.evtalor.threebears.model.request;

public class PagedFeedRequest extends BaseRequest {
	public String page;
	public String pagesize;

	public PagedFeedRequest(String apiModule, String apiName){
		super(apiModule, apiName);
	}
}
