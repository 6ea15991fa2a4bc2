/*
 * Holds page, pagesize and id as strings; module and service come from the caller.
 */
package com.evtalor.threebears.model.request;

public class PageAlbumRequest extends BaseRequest{

    public PageAlbumRequest(String module, String service) {
        super(module, service);
    }

    public String page;
    public String pagesize;
    public String id;
}
