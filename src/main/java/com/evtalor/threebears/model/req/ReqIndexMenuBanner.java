/*
 * Sends one id as data to the module and api the caller chooses.
 */
package com.evtalor.threebears.model.req;

public class ReqIndexMenuBanner extends BaseRequestData {
    public ReqIndexMenuBanner(String module, String api) {
        super(module, api);
    }

    public String id;
}
