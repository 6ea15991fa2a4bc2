/*
 * Holds id, ykss, vi_id, type, refresh and stream_type as strings; the caller chooses module and
 * service at construction.
 */
package com.evtalor.threebears.model.request;

public class PlayUrlRequest extends BaseRequest {

	public PlayUrlRequest(String module, String service) {
		super(module, service);
	}

	public String id;
	public String ykss;
	public String vi_id;
	public String type;
	public String refresh;
	public String stream_type;
	
}
