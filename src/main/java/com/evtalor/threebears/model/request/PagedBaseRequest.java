/*
 * Shared base that adds string page and pagesize. It is extended by CateIdRequest and
 * UserPublishRecRequest.
 */
package com.evtalor.threebears.model.request;

public class PagedBaseRequest extends BaseRequest {
	public String page;
	public String pagesize;

	public PagedBaseRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
