/*
 * Request that carries id, ykss, type and stream_type as strings in data; the caller sets the
 * endpoint.
 */
package com.evtalor.threebears.model.req;

public class ReqBasePlayUrl extends BaseRequestData {
    public ReqBasePlayUrl(String module, String api) {
        super(module, api);
    }

    public String id;
    public String ykss;
    public String type;
    public String stream_type;
}
