/*
 * Holds only page and pagesize as strings; the caller supplies module and service.
 */
package com.evtalor.threebears.model.request;

public class PageSizeRequest extends BaseRequest {

    public PageSizeRequest(String module, String service) {
        super(module, service);
    }

    public String page;
    public String pagesize;
}
