/*
 * Holds an avatar frame entry in four private String fields, each read through a getter.
 */
package com.evtalor.threebears.model.resp;

public class AvatarFrameItem {
    private String id;
    private String title;
    private String avatar_frame;
    private String is_use;

    public String getAvatarFrame() {
        return avatar_frame;
    }

    public String getId() {
        return id;
    }

    public String getIsUse() {
        return is_use;
    }

    /**
     * This is the only setter, so is_use is the one field callers can change once the object
     * exists.
     */
    public void setIsUse(String isUse) {
        this.is_use = isUse;
    }

    public String getTitle() {
        return title;
    }
}
