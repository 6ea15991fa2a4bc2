/*
 * Holds one message string; module and service are supplied at construction.
 */
package com.evtalor.threebears.model.request;

public class MessageRequest extends BaseRequest {

	public MessageRequest(String module, String service) {
		super(module, service);
	}

	public String message;
}
