/*
 * Adds an id and a category id to the string page fields inherited from PagedBaseRequest.
 */
package com.evtalor.threebears.model.request;

public class CateIdRequest extends PagedBaseRequest {
    public String id;
    public String cate_id;

    public CateIdRequest(String api_module, String api_name) {
        super(api_module, api_name);
    }
}
