/*
 * Request that sends its collect list of MenuChild id and status pairs as data; module and api
 * come from the caller.
 */
package com.evtalor.threebears.model.req;

import java.util.List;

public class FavVideoOrNot extends BaseRequestData {
	
	public FavVideoOrNot(String module, String api) {
		super(module, api);
	}
	public List<MenuChild> collect;
}
