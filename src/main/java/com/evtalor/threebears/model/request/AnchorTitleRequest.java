/*
 * Holds anchor_id, type and title; the caller picks module and service at construction.
 */
package com.evtalor.threebears.model.request;

public class AnchorTitleRequest extends BaseRequest {

	public AnchorTitleRequest(String module, String service) {
		super(module, service);
	}

	public String anchor_id;
	public String type;
	public String title;

}
