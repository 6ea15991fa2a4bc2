/*
 * Paged request for the module and api the caller gives; id, page and pagesize go into data, and
 * null ones are left out.
 */
package com.evtalor.threebears.model.req;

public class ReqAnchorAlbum extends BaseRequestData {
    public ReqAnchorAlbum(String module, String api) {
        super(module, api);
    }

    public String id;
    public String page;
    public String pagesize;
}
