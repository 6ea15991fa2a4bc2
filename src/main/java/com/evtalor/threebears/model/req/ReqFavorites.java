/*
 * Paged request with user_id and game_id. The no-argument constructor fixes the endpoint to
 * User/collectVideoList, while the other lets the caller choose it.
 */
package com.evtalor.threebears.model.req;

public class ReqFavorites extends BaseRequestData {

    public ReqFavorites() {
        super("User", "collectVideoList");
    }

    public ReqFavorites(String module, String api) {
        super(module, api);
    }

    public String user_id;
    public String page;
    public String pagesize;
    public String game_id;
}
