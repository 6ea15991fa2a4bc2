/*
 * Request sending a single id to a caller-named module and API.
 */
package com.evtalor.threebears.model.request;

public class ArticleIdRequest extends BaseRequest {
	public String id;

	public ArticleIdRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
