/*
 * Request carrying a multi array of objects that each hold only an id.
 */
package com.evtalor.threebears.model.request;

public class MultiIdRequest extends BaseRequest {

    public MultiId[] multi;

    public class MultiId {
        public String id;
    }

    public MultiIdRequest(String api_module, String api_name) {
        super(api_module, api_name);
    }
}
