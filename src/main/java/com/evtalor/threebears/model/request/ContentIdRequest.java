/*
 * Pairs a content string with an id; module and service come from the caller.
 */
package com.evtalor.threebears.model.request;

public class ContentIdRequest extends BaseRequest {

    public ContentIdRequest(String module, String service) {
        super(module, service);
    }

    public String content;
    public String id;
}
