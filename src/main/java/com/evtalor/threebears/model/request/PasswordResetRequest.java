/*
 * Holds verify_code and password strings; module and service come from the caller.
 */
package com.evtalor.threebears.model.request;

public class PasswordResetRequest extends BaseRequest {

	public PasswordResetRequest(String module, String service) {
		super(module, service);
	}

	public String verify_code;
	public String password;
}
