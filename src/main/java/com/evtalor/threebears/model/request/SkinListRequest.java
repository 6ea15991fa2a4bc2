/*
 * Request to Base skinList with no body fields of its own.
 */
package com.evtalor.threebears.model.request;

public class SkinListRequest extends BaseRequest {
    public SkinListRequest() {
        super("Base", "skinList");
    }
}
