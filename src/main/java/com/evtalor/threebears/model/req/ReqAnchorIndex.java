/*
 * Request with a single id as data; module and api are supplied by the caller.
 */
package com.evtalor.threebears.model.req;

public class ReqAnchorIndex extends BaseRequestData {

    public ReqAnchorIndex(String module, String api) {
        super(module, api);
    }

    public String id;

}
