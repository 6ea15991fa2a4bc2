/*
 * Paged request of id, page and pagesize; the numbers are sent as strings, not as JSON numbers.
 */
package com.evtalor.threebears.model.req;

public class ReqBaseLoopVideos extends BaseRequestData {
    public ReqBaseLoopVideos(String module, String api) {
        super(module, api);
    }

    public String id;
    public String page;
    public String pagesize;
}
