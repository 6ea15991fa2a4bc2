/*
 * Holds pid, type and id plus page and pagesize, all as strings; the caller supplies module and
 * service to the constructor.
 */
package com.evtalor.threebears.model.request;

public class CategoryTypeRequest extends BaseRequest {
    public String pid;
    public String type;
    public String id;
    public String page;
    public String pagesize;

    public CategoryTypeRequest(String module, String service) {
        super(module, service);
    }
}
