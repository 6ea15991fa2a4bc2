/*
 * Request with a single id field; the endpoint names come from the constructor arguments.
 */
package com.evtalor.threebears.model.req;

public class ReqCompetitionMatchMomentRound extends BaseRequestData {

    public ReqCompetitionMatchMomentRound(String module, String api) {
        super(module, api);
    }

    public String id;
}
