/*
 * Request to User rewardGift naming an id, a type, a gift id and an int num.
 */
package com.evtalor.threebears.model.request;

public class RewardGiftRequest extends BaseRequest {
    public String id;
    public String type;
    public String gift_id;
    public int num;

    public RewardGiftRequest() {
        super("User", "rewardGift");
    }
}
