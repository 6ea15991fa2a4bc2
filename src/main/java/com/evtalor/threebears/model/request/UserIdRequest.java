/*
 * Holds one user_id string; module and service come from the caller.
 */
package com.evtalor.threebears.model.request;

public class UserIdRequest extends BaseRequest {

	public UserIdRequest(String module, String service) {
		super(module, service);
	}
	
	public String user_id;

}
