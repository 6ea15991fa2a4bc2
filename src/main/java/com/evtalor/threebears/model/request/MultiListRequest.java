/*
 * Carries a multi list of ItemStatus entries, each with id, status and type; module and service
 * come from the caller.
 */
package com.evtalor.threebears.model.request;

import com.evtalor.threebears.model.request.ItemStatus;

import java.util.List;

public class MultiListRequest extends BaseRequest {

	public MultiListRequest(String module, String service) {
		super(module, service);
	}

	public List<ItemStatus> multi;

}
