/*
 * Declares no fields of its own, so only the module and api from the caller define the call.
 */
package com.evtalor.threebears.model.req;

public class ReqIndesMenu extends BaseRequestData {
    public ReqIndesMenu(String module, String api) {
        super(module, api);
    }
}
