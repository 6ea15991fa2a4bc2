/*
 * Request with a single id sent as data; the caller names the module and api.
 */
package com.evtalor.threebears.model.req;

public class ReqCompetitionShortcut extends BaseRequestData {

    public ReqCompetitionShortcut(String module, String api) {
        super(module, api);
    }

    public String id;
}
