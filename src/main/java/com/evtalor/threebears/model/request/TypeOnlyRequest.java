/*
 * Its type is an int, so it is always serialized, as 0 if unset.
 */
package com.evtalor.threebears.model.request;

/**
 *
 * 只要type字段..
 *
 */
public class TypeOnlyRequest extends BaseRequest {
    public int type;

    public TypeOnlyRequest(String api_module, String api_name) {
		super(api_module, api_name);
    }
}
