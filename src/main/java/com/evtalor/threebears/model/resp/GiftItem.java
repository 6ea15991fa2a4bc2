/*
 * Holds a gift in Strings read by getters: id, title, image, type, price and two charm values.
 */
package com.evtalor.threebears.model.resp;

public class GiftItem {

    private String id;
    private String title;
    private String image;
    private String type;
    private String price;
    private String yourself_charm;
    private String opposite_charm;

    public String getYourselfCharm() {
        return yourself_charm;
    }

    public String getOppositeCharm() {
        return opposite_charm;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Delegates to Object.toString, so the result is the class name and hash code rather than the
     * field values.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
