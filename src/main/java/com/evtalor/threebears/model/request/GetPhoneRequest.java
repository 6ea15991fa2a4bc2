/*
 * Sends a username and a verify code. The no-argument constructor targets User getPhone; the other
 * constructor targets any named API.
 */
package com.evtalor.threebears.model.request;

public class GetPhoneRequest extends BaseRequest {
    public GetPhoneRequest() {
        super("User", "getPhone");
    }

    public String username;
    public String verify_code;

    public GetPhoneRequest(String apiModule, String apiName) {
        super(apiModule, apiName);
    }

}
