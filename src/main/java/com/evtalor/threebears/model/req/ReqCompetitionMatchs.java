/*
 * Paged request with game_id, date and id filters alongside page and pagesize; date is a plain
 * string and is not parsed.
 */
package com.evtalor.threebears.model.req;

public class ReqCompetitionMatchs extends BaseRequestData {

    public ReqCompetitionMatchs(String module, String api) {
        super(module, api);
    }

    public String game_id;
    public String page;
    public String pagesize;
    public String date;
    public String id;
}
