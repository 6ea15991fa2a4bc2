/*
 * Paged request: page, pagesize and id become data, and fields left null do not appear.
 */
package com.evtalor.threebears.model.req;

public class ReqBaseRelatedVideo extends BaseRequestData {
    public ReqBaseRelatedVideo(String module, String api) {
        super(module, api);
    }

    public String page;
    public String pagesize;
    public String id;
}
