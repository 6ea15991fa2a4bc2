/*
 * Paged request with a type filter; page, pagesize and type go into data.
 */
package com.evtalor.threebears.model.req;

public class ReqGameOtherVideos extends BaseRequestData {
    public ReqGameOtherVideos(String module, String api) {
        super(module, api);
    }

    public String page;
    public String pagesize;
    public String type;
}
