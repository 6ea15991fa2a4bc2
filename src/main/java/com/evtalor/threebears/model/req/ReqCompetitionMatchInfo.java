/*
 * Request whose only data field is id, sent to the caller's module and api.
 */
package com.evtalor.threebears.model.req;

public class ReqCompetitionMatchInfo extends BaseRequestData {

    public ReqCompetitionMatchInfo(String module, String api) {
        super(module, api);
    }

    public String id;
}
