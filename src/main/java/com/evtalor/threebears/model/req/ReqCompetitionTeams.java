/*
 * Sends one id as data; module and api are set by the caller.
 */
package com.evtalor.threebears.model.req;

public class ReqCompetitionTeams extends BaseRequestData {
    public ReqCompetitionTeams(String module, String api) {
        super(module, api);
    }

    public String id;
}
