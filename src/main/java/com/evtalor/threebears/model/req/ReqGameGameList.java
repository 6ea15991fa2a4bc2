/*
 * Paging-only request whose sole data fields are page and pagesize.
 */
package com.evtalor.threebears.model.req;

public class ReqGameGameList extends BaseRequestData {
    public ReqGameGameList(String module, String api) {
        super(module, api);
    }

    public String page;
    public String pagesize;
}
