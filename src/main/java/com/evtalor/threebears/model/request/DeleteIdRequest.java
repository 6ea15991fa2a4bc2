/*
 * Request carrying only an id for a caller-named module and API.
 */
package com.evtalor.threebears.model.request;

public class DeleteIdRequest extends BaseRequest {
    public String id;

    public DeleteIdRequest(String apiModule, String apiName) {
        super(apiModule, apiName);
    }
}
