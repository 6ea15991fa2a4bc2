/*
 * Paged request with id and type filters; all four of its fields are strings.
 */
package com.evtalor.threebears.model.req;

public class ReqGameOrderList extends BaseRequestData {

    public ReqGameOrderList(String module, String api) {
        super(module, api);
    }

    public String id;
    public String type;
    public String page;
    public String pagesize;
}
