/*
 * Holds id, end_time and duration as strings; module and service come from the caller.
 */
package com.evtalor.threebears.model.request;

public class SegmentTimeRequest extends BaseRequest {
	public String id;
	public String end_time;
	public String duration;
	public SegmentTimeRequest(String module, String service) {
		super(module, service);
	}
	
}
