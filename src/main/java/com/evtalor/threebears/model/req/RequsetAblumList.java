/*
 * Paged request data keyed by id, with page size and page number as strings.
 */
package com.evtalor.threebears.model.req;

public class RequsetAblumList extends BaseRequestData {
    public String id;
    public String pagesize;
    public String page;

    public RequsetAblumList(String address, String face) {
        super(address, face);
    }
}
