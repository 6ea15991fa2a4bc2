/*
 * Request whose only data field is an id string; the caller gives the endpoint.
 */
package com.evtalor.threebears.model.req;

public class ReqIndexMenuCate extends BaseRequestData {
    public ReqIndexMenuCate(String module, String api) {
        super(module, api);
    }

    public String id;

}
