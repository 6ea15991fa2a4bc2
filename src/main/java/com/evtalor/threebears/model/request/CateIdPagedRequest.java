/*
 * Paged request with an id and a category id. Its int page and pagesize are always sent, as 0 if
 * unset.
 */
package com.evtalor.threebears.model.request;

public class CateIdPagedRequest extends BaseRequest {
    public String id;
    public String cate_id;
    public int page;
    public int pagesize;

    public CateIdPagedRequest(String apiModule, String apiName) {
        super(apiModule, apiName);
    }
}
