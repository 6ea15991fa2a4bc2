/*
 * Request that sends an id and a content string as data to the module and api the caller chooses.
 */
package com.evtalor.threebears.model.req;

public class ReqAnchorMessageAdd extends BaseRequestData {
    public ReqAnchorMessageAdd(String module, String api) {
        super(module, api);
    }

    public String id;
    public String content;
}
