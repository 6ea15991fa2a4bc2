/*
 * Holds username, password, verify_code and recommend_code strings; the constructor forwards the
 * caller's module and service.
 */
package com.evtalor.threebears.model.request;

public class RegisterRequest extends BaseRequest {

	public RegisterRequest(String module, String service) {
		super(module, service);
	}

	public String username;
	public String password;
	public String verify_code;
	public String recommend_code;
}
