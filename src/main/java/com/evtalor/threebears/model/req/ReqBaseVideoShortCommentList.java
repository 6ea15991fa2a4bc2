/*
 * Paged request with id, page and pagesize; its fields match ReqBaseVideoShortVommentList exactly.
 */
package com.evtalor.threebears.model.req;

public class ReqBaseVideoShortCommentList extends BaseRequestData {
    public ReqBaseVideoShortCommentList(String module, String api) {
        super(module, api);
    }

    public String id;
    public String page;
    public String pagesize;
}
