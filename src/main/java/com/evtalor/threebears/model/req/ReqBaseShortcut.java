/*
 * Request whose only data field is a type string; module and api come from the caller.
 */
package com.evtalor.threebears.model.req;

public class ReqBaseShortcut extends BaseRequestData {
    public ReqBaseShortcut(String module, String api) {
        super(module, api);
    }

    public String type;
}
