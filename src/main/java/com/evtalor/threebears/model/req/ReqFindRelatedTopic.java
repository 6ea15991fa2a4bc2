/*
 * Paged request keyed by id, with page and pagesize kept as strings.
 */
package com.evtalor.threebears.model.req;

public class ReqFindRelatedTopic extends BaseRequestData {
    public ReqFindRelatedTopic(String module, String api) {
        super(module, api);
    }

    public String id;
    public String page;
    public String pagesize;
}
