/*
 * Holds one subscribed item with its counts, order status and latest video, read through getters;
 * order_status is the only field with a setter. Several getters are second names for the same
 * field, so getTitle, getSubscribeNum, getState, getUnsubscribeText and getTime each return what
 * another getter returns.
 */
package com.evtalor.threebears.model;

public class SubscribeItem {

    private String id;
    private String name;
    private String image;
    private String type;
    private String intro;
    private String video_num;
    private String order_num;
    private String order_status;
    private String last_video_id;
    private String last_video_title;
    private String last_video_time;
    private String guard_status;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getVideoNum() {
        return video_num;
    }

    public String getOrderNum() {
        return order_num;
    }

    public String getOrderStatus() {
        return order_status;
    }
    /**
     * Updates order_status, which getOrderStatus and getState both return afterwards.
     */
    public void setOrderStatus(String order_status) {
        this.order_status=order_status;
    }

    public String getLastVideoTitle() {
        return last_video_title;
    }

    public String getLastVideoTime() {
        return last_video_time;
    }

    public String getTitle() {
        return name;
    }

    public String getSubscribeNum() {
        return order_num;
    }

    public String getState() {
        return order_status;
    }

    /**
     * Returns last_video_title, not a separate unsubscribe text.
     */
    public String getUnsubscribeText() {
        return last_video_title;
    }

    public String getTime() {
        return last_video_time;
    }
}
