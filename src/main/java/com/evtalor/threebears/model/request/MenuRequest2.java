/*
 * Carries a menu list of ItemStatus entries; the constructor forwards the caller's module and
 * service.
 */
package com.evtalor.threebears.model.request;

import com.evtalor.threebears.model.request.ItemStatus;

import java.util.List;

public class MenuRequest2 extends BaseRequest {
	
	public MenuRequest2(String module, String service) {
		super(module, service);
	}

	public List<ItemStatus> menu;
	
}
