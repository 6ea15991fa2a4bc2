/*
 * Paged comment-list request for an id, with page and pagesize passed as strings.
 */
package com.evtalor.threebears.model.request;

public class CommentListRequest extends BaseRequest {

	public String id;
	public String page;
	public String pagesize;
	public CommentListRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
