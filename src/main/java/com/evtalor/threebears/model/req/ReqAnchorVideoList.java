/*
 * Paged request that carries id, cate_id and sort besides page and pagesize; any field left null
 * is omitted from data.
 */
package com.evtalor.threebears.model.req;

public class ReqAnchorVideoList extends BaseRequestData {

    public ReqAnchorVideoList(String module, String api) {
        super(module, api);
    }

    public String id;
    public String cate_id;
    public String sort;
    public String page;
    public String pagesize;
}
