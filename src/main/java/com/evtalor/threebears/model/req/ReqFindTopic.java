/*
 * Request that carries only page and pagesize, sent as strings in data.
 */
package com.evtalor.threebears.model.req;

public class ReqFindTopic extends BaseRequestData {
    public ReqFindTopic(String module, String api) {
        super(module, api);
    }

    public String page;
    public String pagesize;

}
