/*
 * Sends one id string as data to whichever module and api the caller passes.
 */
package com.evtalor.threebears.model.req;

public class ReqAnchorZone extends BaseRequestData {

    public ReqAnchorZone(String module, String api) {
        super(module, api);
    }

    public String id;
}
