/*
 * Holds one game entry read through getters; initial and status are the only fields that can be
 * set, and initial is reached under two names.
 */
package com.evtalor.threebears.model;

public class Game2 {

    private String id;
    private String name;
    private String image;
    private String type;
    private String video_num;
    private String order_num;
    private String game_id;
    private String initial;
    private String status;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    /**
     * Returns initial, so sorting by letter and reading the initial always see the same value.
     */
    public String getSortLetters() {
        return initial;
    }

    /**
     * Writes the same initial field that setInitial writes, so a change through either setter
     * shows up in both getters.
     */
    public void setSortLetters(String sortLetters) {
        this.initial = sortLetters;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVideoNum() {
        return video_num;
    }

    public String getOrderNum() {
        return order_num;
    }

    public String getType() {
        return type;
    }
}
