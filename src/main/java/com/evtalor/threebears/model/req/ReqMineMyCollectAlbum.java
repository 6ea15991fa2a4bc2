/*
 * Paging-only request; data holds page and pagesize and nothing else.
 */
package com.evtalor.threebears.model.req;

public class ReqMineMyCollectAlbum extends BaseRequestData {
    public ReqMineMyCollectAlbum(String module, String api) {
        super(module, api);
    }

    public String page;
    public String pagesize;
}
