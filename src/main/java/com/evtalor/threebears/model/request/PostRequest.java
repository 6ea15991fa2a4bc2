/*
 * Request carrying content text plus num, type, paw, category id and topic id, all held as
 * strings.
 */
package com.evtalor.threebears.model.request;

public class PostRequest extends BaseRequest {

	public PostRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}

	public String num;
	public String content;
	public String type;
	public String paw;
	public String cate_id;
	public String topic_id;
}
