/*
 * Paged request by type and id. The no-argument constructor targets Mine myCollectUserPublish; the
 * other constructor targets a caller-named API.
 */
package com.evtalor.threebears.model.request;

public class MyPublishRequest extends BaseRequest {
	public String page;
	public String type;
    public String id;
    public String pagesize;

    public MyPublishRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}

    public MyPublishRequest() {
        super("Mine", "myCollectUserPublish");
    }
}
