/*
 * Holds phone, password and verify_code strings; module and service come from the caller.
 */
package com.evtalor.threebears.model.request;

public class LoginRequest extends BaseRequest{

	public LoginRequest(String module, String service) {
		super(module, service);
	}

	public String phone;
	public String password;
	public String verify_code;
}
