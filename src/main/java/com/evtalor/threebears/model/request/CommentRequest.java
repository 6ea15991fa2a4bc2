/*
 * Holds an id, a type and content; the caller supplies module and service.
 */
package com.evtalor.threebears.model.request;

public class CommentRequest extends BaseRequest {

    public CommentRequest(String module, String service) {
        super(module, service);
    }

    public String id;
    public String type;
    public String content;
}
