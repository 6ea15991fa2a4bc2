/*
 * Request whose body is a single id, for a caller-named API.
 */
package com.evtalor.threebears.model.request;

public class FollowIdRequest extends BaseRequest {

	public String id;

	public FollowIdRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
