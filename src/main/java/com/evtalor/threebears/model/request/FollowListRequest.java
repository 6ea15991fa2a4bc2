/*
 * Carries a follow list of ItemStatus entries, each with id, status and type, under caller-chosen
 * module and service.
 */
package com.evtalor.threebears.model.request;

import com.evtalor.threebears.model.request.ItemStatus;

import java.util.List;

public class FollowListRequest extends BaseRequest {

	public FollowListRequest(String module, String service) {
		super(module, service);
	}
	
	public List<ItemStatus> follow;

}
