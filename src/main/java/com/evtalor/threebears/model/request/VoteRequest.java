/*
 * Pairs an id with an option_id; the caller supplies module and service.
 */
package com.evtalor.threebears.model.request;

public class VoteRequest extends BaseRequest {

	public VoteRequest(String module, String service) {
		super(module, service);
	}
	
	public String id;
	public String option_id;

}
