/*
 * Holds id, type, cate_id, sort and status with page and pagesize, all as strings; module and
 * service come from the caller.
 */
package com.evtalor.threebears.model.request;

public class VideoListRequest extends BaseRequest {

	public VideoListRequest(String module, String service) {
		super(module, service);
	}

	public String id;
	public String type;
	public String cate_id;
	public String sort;
	public String page;
	public String pagesize;
	public String status;

}
