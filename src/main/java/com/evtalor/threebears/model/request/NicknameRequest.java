/*
 * Holds one nickname string; the caller supplies module and service.
 */
package com.evtalor.threebears.model.request;

public class NicknameRequest extends BaseRequest {

	public NicknameRequest(String module, String service) {
		super(module, service);
	}

	public String nickname;
}
