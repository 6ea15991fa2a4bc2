/*
 * Same id and content body as ReplyContentRequest, under a separate type.
 */
package com.evtalor.threebears.model.request;

public class ReplyRequest extends BaseRequest {
	public String id;
	public String content;
	public ReplyRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
