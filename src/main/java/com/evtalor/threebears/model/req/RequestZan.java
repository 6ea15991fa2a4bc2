/*
 * Request data that sets or clears a like on the item named by id.
 */
package com.evtalor.threebears.model.req;

public class RequestZan extends BaseRequestData {

    public String id;
    public String status;  //  1.点赞 0.取消点赞

    public RequestZan(String address, String face) {
        super(address, face);
    }
}
