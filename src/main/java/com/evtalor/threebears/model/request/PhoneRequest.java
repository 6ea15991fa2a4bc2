/*
 * Holds one phone string; the caller supplies module and service.
 */
package com.evtalor.threebears.model.request;

public class PhoneRequest extends BaseRequest {

	public PhoneRequest(String module, String service) {
		super(module, service);
	}

	public String phone;
}
