/*
 * Plain holder of upgrade details, where every field, size and creation time included, is a String
 * left null until set.
 */
package com.evtalor.threebears.model.resp;

/**
 * app更新
 */
public class AppUpgrade {
    public String apk_size;
    public String type;
    public String apk_url;
    public String id;
    public String create_time;
    public String version;
    public String apk_name;
    public String upgrade_point;
}
