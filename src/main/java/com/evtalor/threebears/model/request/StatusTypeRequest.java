/*
 * Pairs a status with a type; the constructor forwards the caller's module and service.
 */
package com.evtalor.threebears.model.request;

public class StatusTypeRequest extends BaseRequest {

	public StatusTypeRequest(String module, String service) {
		super(module, service);
	}

	public String status;
	public String type;

}
