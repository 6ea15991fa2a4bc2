/*
 * Paged request in which id, page and pagesize are serialized as the data object.
 */
package com.evtalor.threebears.model.req;

public class ReqGameChoiceVideo extends BaseRequestData {
    public ReqGameChoiceVideo(String module, String api) {
        super(module, api);
    }

    public String id;
    public String page;
    public String pagesize;
}
