/*
 * Holds one qmtt string; module and service come from the caller.
 */
package com.evtalor.threebears.model.request;

public class QmttRequest extends BaseRequest {

	public QmttRequest(String module, String service) {
		super(module, service);
	}

	public String qmtt;
}
