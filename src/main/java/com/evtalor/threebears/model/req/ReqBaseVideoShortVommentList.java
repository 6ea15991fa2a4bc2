/*
 * Same fields as ReqBaseVideoShortCommentList: id, page and pagesize, sent to the module and api
 * the caller gives.
 */
package com.evtalor.threebears.model.req;

public class ReqBaseVideoShortVommentList extends BaseRequestData {
    public ReqBaseVideoShortVommentList(String module, String api) {
        super(module, api);
    }

    public String id;
    public String page;
    public String pagesize;
}
