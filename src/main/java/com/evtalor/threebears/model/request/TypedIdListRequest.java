/*
 * Paged request that sends a type in addition to the id, with every value as a string.
 */
package com.evtalor.threebears.model.request;

/**
 *
 * id page and pagesize
 *
 */
public class TypedIdListRequest extends BaseRequest {
    public String id;
    public String type;
    public String page;
    public String pagesize;

    public TypedIdListRequest(String api_module, String api_name) {
		super(api_module, api_name);
    }
}
