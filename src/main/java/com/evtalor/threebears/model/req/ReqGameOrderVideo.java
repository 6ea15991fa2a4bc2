/*
 * Paged request with game_id, id, type and sort; each is a string and is omitted from data when
 * left null.
 */
package com.evtalor.threebears.model.req;

public class ReqGameOrderVideo extends BaseRequestData {
	
    public ReqGameOrderVideo(String module, String api) {
        super(module, api);
    }

    public String game_id;
    public String id;
    public String type;
    public String sort;
    public String page;
    public String pagesize;
}
