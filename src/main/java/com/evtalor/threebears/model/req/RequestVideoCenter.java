/*
 * Paged request data with page size, page number and cate_id, all sent as strings.
 */
package com.evtalor.threebears.model.req;

public class RequestVideoCenter extends BaseRequestData {
    public String pagesize;
    public String page;
    public String cate_id;


    public RequestVideoCenter(String address, String face) {
        super(address, face);
    }
}
