/*
 * String-typed paging request for a caller-named module and API. Its null fields are left out of
 * the JSON.
 */
package com.evtalor.threebears.model.request;

/**
 *
 * id page and pagesize
 *
 */
public class IdPageListRequest extends BaseRequest {

    public IdPageListRequest(String api_module, String api_name) {
		super(api_module, api_name);
    }

    public String id;
    public String page;
    public String pagesize;
}
