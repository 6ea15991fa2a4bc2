/*
 * Banner entry for the explore page: link data from LinkItem plus integer status and cm_image
 * values.
 */
package com.evtalor.threebears.model;

/**
 * 为发现页提供的banner数据
 */

public class BannerExplorer extends LinkItem {
    public int status;
    public int cm_image;
}
