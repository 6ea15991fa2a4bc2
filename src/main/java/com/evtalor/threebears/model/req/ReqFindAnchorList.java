/*
 * Request with one id as its only data field; the caller gives the endpoint.
 */
package com.evtalor.threebears.model.req;

public class ReqFindAnchorList extends BaseRequestData {
    public ReqFindAnchorList(String module, String api) {
        super(module, api);
    }
    public String id;
}
