/*
 * Request with a single id string as data; module and api are passed in by the caller.
 */
package com.evtalor.threebears.model.req;

public class ReqCompetitionGetGameIdById extends BaseRequestData {
    public ReqCompetitionGetGameIdById(String module, String api) {
        super(module, api);
    }

    public String id;
}
