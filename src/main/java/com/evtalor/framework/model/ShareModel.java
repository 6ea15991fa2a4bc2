/*
 * Plain holder for a share's title, summary, link, image URL and cache path.
 */
package com.evtalor.framework.model;

public class ShareModel {
    public String shareTitle;
    public String shareSummary;
    public String shareUrl;
    public String fileImageUrl;
    public String cachePath;
}
