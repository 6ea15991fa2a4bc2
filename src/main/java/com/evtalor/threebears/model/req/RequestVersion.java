/*
 * Request data carrying a single version string on top of BaseRequestData.
 */
package com.evtalor.threebears.model.req;

public class RequestVersion extends BaseRequestData {

    public String version;

    public RequestVersion(String address, String face) {
        super(address, face);
    }
}
