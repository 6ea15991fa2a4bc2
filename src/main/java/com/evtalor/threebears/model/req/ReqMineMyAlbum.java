/*
 * Paged request with id, page and pagesize, sent to the module and api the caller passes.
 */
package com.evtalor.threebears.model.req;

public class ReqMineMyAlbum extends BaseRequestData {
    public ReqMineMyAlbum(String module, String api) {
        super(module, api);
    }

    public String id;
    public String page;
    public String pagesize;
}
