/*
 * Request with one id field as data; the endpoint names come from the constructor.
 */
package com.evtalor.threebears.model.req;

public class ReqAnchorVideoMenu extends BaseRequestData {
    public ReqAnchorVideoMenu(String module, String api) {
        super(module, api);
    }

    public String id;
}
