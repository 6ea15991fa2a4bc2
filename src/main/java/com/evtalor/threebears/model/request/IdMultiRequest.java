/*
 * Holds one id plus a multi list of ItemStatus entries; module and service are given at
 * construction.
 */
package com.evtalor.threebears.model.request;

import com.evtalor.threebears.model.request.ItemStatus;

import java.util.List;

public class IdMultiRequest extends BaseRequest {

	public IdMultiRequest(String module, String service) {
		super(module, service);
	}
	
	public String id;
	public List<ItemStatus> multi;

}
