/*
 * Holds content and contact with device_model and system_version; module and service come from the
 * caller.
 */
package com.evtalor.threebears.model.request;

public class FeedbackRequest extends BaseRequest {
	public FeedbackRequest(String module, String service) {
		super(module, service);
	}

	public String content;
	public String contact;
	public String device_model;
	public String system_version;
}
