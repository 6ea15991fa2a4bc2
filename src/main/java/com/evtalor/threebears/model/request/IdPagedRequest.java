/*
 * Paged request for one id whose page fields are ints, so they are always serialized.
 */
package com.evtalor.threebears.model.request;

public class IdPagedRequest extends BaseRequest {
    public String id;
    public int page;
    public int pagesize;

    public IdPagedRequest(String apiModule, String apiName) {
        super(apiModule, apiName);
    }
}
