/*
 * Request that sends only an id as data and declares no paging fields.
 */
package com.evtalor.threebears.model.req;

public class ReqCompetitionMatchCommentList extends BaseRequestData {
    public ReqCompetitionMatchCommentList(String module, String api) {
        super(module, api);
    }

    public String id;

}
