/*
 * Wraps a list of OrderItem entries in order; the constructor forwards the caller's module and
 * service.
 */
package com.evtalor.threebears.model.request;

import com.evtalor.threebears.model.request.OrderItem;

import java.util.List;

public class OrderRequest2 extends BaseRequest{

	public OrderRequest2(String module, String service) {
		super(module, service);
	}

	public List<OrderItem> order;
}
