/*
 * Holds an id, a title and a check flag, and only the check flag has a setter.
 */
package com.evtalor.threebears.model.resp;

public class CheckableItem {
    private String id;
    private String check;
    private String title;

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
