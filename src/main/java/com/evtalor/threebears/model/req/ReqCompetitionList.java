/*
 * Paged request filtered by game_id and id; all four fields are strings, and null ones are dropped
 * from data.
 */
package com.evtalor.threebears.model.req;

public class ReqCompetitionList extends BaseRequestData {
    public ReqCompetitionList(String module, String api) {
        super(module, api);
    }

    public String game_id;
    public String id;
    public String page;
    public String pagesize;
}
