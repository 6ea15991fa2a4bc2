/*
 * Holds a shop item in Strings for title, image, avatar frame, price and currency, exposed through
 * getters with no setters.
 */
package com.evtalor.threebears.model.resp;

public class ShopItem {
    private String id;
    private String title;
    private String image;
    private String avatar_frame;
    private String price;
    private String currency;

    public String getAvatarFrame() {
        return avatar_frame;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
