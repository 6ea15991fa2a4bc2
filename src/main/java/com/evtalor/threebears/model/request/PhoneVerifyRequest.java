/*
 * Holds phone and verify_code; its constructor forwards uer and verify to BaseRequest in that
 * order.
 */
package com.evtalor.threebears.model.request;

public class PhoneVerifyRequest extends BaseRequest {

	public PhoneVerifyRequest(String uer, String verify) {
		super(uer, verify);
	}

	public String phone;
	public String verify_code;
}
