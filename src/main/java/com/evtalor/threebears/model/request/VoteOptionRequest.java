/*
 * Pairs an id with an option_id; module and service come from the caller.
 */
package com.evtalor.threebears.model.request;

public class VoteOptionRequest extends BaseRequest {

	public VoteOptionRequest(String module, String service) {
		super(module, service);
	}

	public String id;
	public String option_id;

}
