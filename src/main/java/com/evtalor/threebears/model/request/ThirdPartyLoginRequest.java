/*
 * Holds union_id, source_id and source strings; module and service are chosen by the caller.
 */
package com.evtalor.threebears.model.request;

public class ThirdPartyLoginRequest extends BaseRequest {

	public ThirdPartyLoginRequest(String module, String service) {
		super(module, service);
	}

	public String union_id;
	public String source_id;
	public String source;
}
