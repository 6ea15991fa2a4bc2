/*
 * Wraps a list of ItemStatus entries in list; the caller supplies module and service.
 */
package com.evtalor.threebears.model.request;

import com.evtalor.threebears.model.request.ItemStatus;

import java.util.List;

public class ListRequest extends BaseRequest {

	public ListRequest(String module, String service) {
		super(module, service);
	}

	public List<ItemStatus> list;
}
