/*
 * Request pairing an id with text content for a caller-named module and API.
 */
package com.evtalor.threebears.model.request;

public class ContentRequest extends BaseRequest {
	public String id;
	public String content;

	public ContentRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
