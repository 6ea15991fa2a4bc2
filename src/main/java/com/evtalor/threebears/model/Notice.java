/*
 * Serializable announcement holding a URL, an image and a share image.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

/**
 * 公告
 */

public class Notice implements Serializable {
    public String url ;
    public String image ;
    public String share_image ;
}
