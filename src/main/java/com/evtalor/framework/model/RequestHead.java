/*
 * Holds one request's module and api names, plus optional uri, JSON params and uc fields that
 * callers fill in.
 */
package com.evtalor.framework.model;

import com.google.gson.JsonObject;

public class RequestHead {

    public String module;
    public String api;
    public String uri;
    public JsonObject params;
    public String uc;

    private RequestHead() {

    }

    public RequestHead(String module, String api) {
        this.module = module;
        this.api = api;
    }
}
