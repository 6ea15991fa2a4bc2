/*
 * Pairs a type with a value; the caller supplies module and service.
 */
package com.evtalor.threebears.model.request;

public class SettingRequest extends BaseRequest {

	public SettingRequest(String module, String service) {
		super(module, service);
	}

	public String type;
	public String value;

}
