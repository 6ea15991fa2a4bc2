/*
 * Serializable carousel video entry whose equality depends on id alone.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

/**
 * 轮播视频
 */

public class LoopVideo implements Serializable {
    public String id;
    public String title;
    public String title_short;
    public String image;
    public String intro;
    public String video_num;
    public String position;

    @Override
    public boolean equals(Object o) {
        // The concatenation turns a null id into the text null instead of throwing, so two entries
        // with null ids are not equal.
        return (o instanceof LoopVideo && (("" + this.id).equals(((LoopVideo) o).id)));
    }
}
