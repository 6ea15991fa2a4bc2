/*
 * Request with a single id field as data, sent to the caller's endpoint.
 */
package com.evtalor.threebears.model.req;

public class ReqIndexChoiceVideo extends BaseRequestData{

	public ReqIndexChoiceVideo(String module, String api) {
		super(module, api);
	}
	public String id;
}
