/*
 * Holds page, pagesize and id as strings; the constructor forwards the caller's module and
 * service.
 */
package com.evtalor.threebears.model.request;

public class PageIdRequest extends BaseRequest {

    public PageIdRequest(String module, String service) {
        super(module, service);
    }

    public String page;
    public String pagesize;
    public String id;
}
