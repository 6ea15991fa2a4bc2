/*
 * Holds one game's details behind read-only getters, where several getters are second names for
 * the same field.
 */
package com.evtalor.threebears.model;

public class GameInfo {

    private String id;
    private String type;
    private String name;
    private String full_name;
    private String intro;
    private String image;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getFullName() { return full_name; }

    public String getIntro() {
        return intro;
    }

    /**
     * Returns image, the same value as getImage.
     */
    public String getLogo() {
        return image;
    }

    /**
     * Returns full_name, the same value as getFullName.
     */
    public String getTitle() {
        return full_name;
    }

    /**
     * Returns intro, the same value as getIntro.
     */
    public String getContent() {
        return intro;
    }
}
