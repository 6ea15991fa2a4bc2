/*
 * Serializable record of text fields and a list of Video items. Writing an instance succeeds only
 * if the list's implementation and each Video in it are serializable too.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;
import java.util.List;

public class Special implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String title;
    public String intro;
    public String image;
    public String video_num;
    public String anchor_album_video_num;
    public List<Video> anchor_album_videos;
}
