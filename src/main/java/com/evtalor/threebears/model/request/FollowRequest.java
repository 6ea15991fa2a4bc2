/*
 * Request carrying an array of follow items, each an id with a status string.
 */
package com.evtalor.threebears.model.request;

public class FollowRequest extends BaseRequest {

	public FollowItem[] follow;

	public class FollowItem {
		public String id;
		public String status;
	}

	public FollowRequest(String apiModule, String apiName) {
		super(apiModule, apiName);
	}
}
