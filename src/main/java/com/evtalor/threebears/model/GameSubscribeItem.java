/*
 * Holds one subscribed game entry, read through getId and getName; game_id is an int, while every
 * other field is a String.
 */
package com.evtalor.threebears.model;

public class GameSubscribeItem {
    private String id;
    private int game_id;
    private String name;
    private String image;
    private String type;
    private String video_num;
    private String order_num;
    private String status;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
