/*
 * Paged request for User giftList, with page values sent as strings.
 */
package com.evtalor.threebears.model.request;

public class GiftListRequest extends BaseRequest {
    public String page;
    public String pagesize;

    public GiftListRequest() {
        super("User", "giftList");
    }
}
