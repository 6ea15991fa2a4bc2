/*
 * Holds one type string; the caller supplies module and service.
 */
package com.evtalor.threebears.model.request;

public class TypeRequest2 extends BaseRequest {

	public TypeRequest2(String module, String service) {
		super(module, service);
	}
	
	public String type;

}
