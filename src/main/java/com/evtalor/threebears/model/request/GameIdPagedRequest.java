/*
 * Paged request for one game id, with page and pagesize as strings.
 */
package com.evtalor.threebears.model.request;

public class GameIdPagedRequest extends BaseRequest {
    public String game_id;
    public String page;
    public String pagesize;
    public GameIdPagedRequest(String api_module, String api_name) {
        super(api_module, api_name);
    }

}
