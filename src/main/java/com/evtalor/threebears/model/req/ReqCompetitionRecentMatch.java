/*
 * Request that carries one id string as data to the endpoint the caller chooses.
 */
package com.evtalor.threebears.model.req;

public class ReqCompetitionRecentMatch extends BaseRequestData {

    public ReqCompetitionRecentMatch(String module, String api) {
        super(module, api);
    }

    public String id;
}
