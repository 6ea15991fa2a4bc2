/*
 * Paged request that sends id, page and pagesize as strings in data.
 */
package com.evtalor.threebears.model.req;

public class ReqMineFollowList extends BaseRequestData {
    public ReqMineFollowList(String module, String api) {
        super(module, api);
    }
    public String id;
    public String page;
    public String pagesize;
}
