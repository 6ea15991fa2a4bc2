/*
 * Pairs type and value strings; the constructor forwards the caller's module and service.
 */
package com.evtalor.threebears.model.request;

public class TypeValueRequest extends BaseRequest {

	public TypeValueRequest(String module, String service) {
		super(module, service);
	}

	public String type;
	public String value;
}
