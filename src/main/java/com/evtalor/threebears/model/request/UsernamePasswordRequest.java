/*
 * Holds username and password strings; the constructor forwards the caller's module and service
 * unchanged.
 */
package com.evtalor.threebears.model.request;

public class UsernamePasswordRequest extends BaseRequest {
	
	public UsernamePasswordRequest(String module, String service) {
		super(module, service);
	}

	public String username;
	public String password;

}
