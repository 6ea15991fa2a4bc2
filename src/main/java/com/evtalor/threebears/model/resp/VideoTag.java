/*
 * Serializable holder for a tag's id, category id and title.
 */
package com.evtalor.threebears.model.resp;

import java.io.Serializable;

public class VideoTag implements Serializable {
    public String id;
    public String cate_id;
    public String title;
}
