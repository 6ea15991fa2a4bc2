/*
 * Request data carrying a single user_id on top of BaseRequestData.
 */
package com.evtalor.threebears.model.req;

public class RequestWolfSkin extends BaseRequestData {

    public String user_id;

    public RequestWolfSkin(String address, String face) {
        super(address, face);
    }
}
