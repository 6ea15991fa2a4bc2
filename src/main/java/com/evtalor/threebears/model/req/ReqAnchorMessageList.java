/*
 * Paged request in which id, page and pagesize, all strings, are serialized as the data object.
 */
package com.evtalor.threebears.model.req;

public class ReqAnchorMessageList extends BaseRequestData {
    public ReqAnchorMessageList(String module, String api) {
        super(module, api);
    }

    public String id;
    public String page;
    public String pagesize;
}
