/*
 * Same item shape as FollowRequest, but the array is serialized under the key follows instead of
 * follow.
 */
package com.evtalor.threebears.model.request;

public class FollowsRequest extends BaseRequest {

	public FollowStatusItem follows[];

	public class FollowStatusItem {
		public String id;
		public String status;
	}

	public FollowsRequest(String apiModule, String apiName) {
		super(apiModule, apiName);
	}
}
