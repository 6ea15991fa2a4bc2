/*
 * Wraps a multi list of ItemId entries, each carrying only an id; the caller picks module and
 * service.
 */
package com.evtalor.threebears.model.request;

import com.evtalor.threebears.model.request.ItemId;

import java.util.List;

public class ItemIdListRequest extends BaseRequest {

	public ItemIdListRequest(String module, String service) {
		super(module, service);
	}
	
	public List<ItemId> multi;

}
