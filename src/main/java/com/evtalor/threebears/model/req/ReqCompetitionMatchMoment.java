/*
 * Request that pairs an id with a round_id; both go into data as strings.
 */
package com.evtalor.threebears.model.req;

public class ReqCompetitionMatchMoment extends BaseRequestData {
    public ReqCompetitionMatchMoment(String module, String api) {
        super(module, api);
    }

    public String id;
    public String round_id;
}
