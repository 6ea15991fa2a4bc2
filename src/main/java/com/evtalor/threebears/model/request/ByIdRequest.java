/*
 * Request whose only body field is an id, for a caller-named API.
 */
package com.evtalor.threebears.model.request;

public class ByIdRequest extends BaseRequest {
    public String id;

    public ByIdRequest(String apiModule, String apiName) {
        super(apiModule, apiName);
    }
}
