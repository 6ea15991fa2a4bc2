/*
 * Holds content with system_version, device_model and id strings; the caller chooses module and
 * service.
 */
package com.evtalor.threebears.model.request;

public class DeviceFeedbackRequest extends BaseRequest {

	public DeviceFeedbackRequest(String module, String service) {
		super(module, service);
	}

	public String content;
	public String system_version;
	public String device_model;
    public String id;

}
