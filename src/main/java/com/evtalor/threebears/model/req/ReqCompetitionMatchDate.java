/*
 * Paged request with game_id and competition_id filters; each is a string and is left out of data
 * when null.
 */
package com.evtalor.threebears.model.req;

public class ReqCompetitionMatchDate extends BaseRequestData {
    public ReqCompetitionMatchDate(String module, String api) {
        super(module, api);
    }

    public String game_id;
    public String page;
    public String pagesize;
    public String competition_id;
}
