/*
 * Request pairing an id with reply content for a caller-named module and API.
 */
package com.evtalor.threebears.model.request;

public class ReplyContentRequest extends BaseRequest {
    public String id;
    public String content;
    public ReplyContentRequest(String api_module, String api_name) {
        super(api_module, api_name);
    }
}
