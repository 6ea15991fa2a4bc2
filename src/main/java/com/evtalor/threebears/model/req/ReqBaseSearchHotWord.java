/*
 * Paging-only request in which just page and pagesize are sent as data.
 */
package com.evtalor.threebears.model.req;

public class ReqBaseSearchHotWord extends BaseRequestData {

    public ReqBaseSearchHotWord(String module, String api) {
        super(module, api);
    }

    public String page;
    public String pagesize;
}
