/*
 * Paged request of id with page and pagesize; null fields are omitted from data.
 */
package com.evtalor.threebears.model.req;

public class ReqMineFanList extends BaseRequestData {
    public ReqMineFanList(String module, String api) {
        super(module, api);
    }

    public String id;
    public String page;
    public String pagesize;
}
