/*
 * Request to User goodsOrder carrying an id and a num value.
 */
package com.evtalor.threebears.model.request;

public class GoodsOrderRequest extends BaseRequest {
    public String id;
    public String num;

    public GoodsOrderRequest() {
        super("User", "goodsOrder");
    }
}
