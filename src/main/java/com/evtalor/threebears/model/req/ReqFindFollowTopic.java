/*
 * Paging-only request in which page and pagesize make up the whole data object.
 */
package com.evtalor.threebears.model.req;

public class ReqFindFollowTopic extends BaseRequestData {
    public ReqFindFollowTopic(String module, String api) {
        super(module, api);
    }

    public String page;
    public String pagesize;
}
