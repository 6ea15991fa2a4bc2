/*
 * Paged request with id, page and pagesize, all sent as strings.
 */
package com.evtalor.threebears.model.req;

public class ReqMineAblumVideo extends BaseRequestData {
    public ReqMineAblumVideo(String module, String api) {
        super(module, api);
    }

    public String id;
    public String page;
    public String pagesize;
}
