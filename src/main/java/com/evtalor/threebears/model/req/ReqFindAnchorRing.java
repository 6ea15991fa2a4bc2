/*
 * Paged request filtered by type and cate_id; all four strings go into data, and null ones are
 * omitted.
 */
package com.evtalor.threebears.model.req;

public class ReqFindAnchorRing extends BaseRequestData {
    public ReqFindAnchorRing(String module, String api) {
        super(module, api);
    }

    public String type;
    public String cate_id;
    public String page;
    public String pagesize;

}
