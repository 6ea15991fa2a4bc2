/*
 * Bean for an available app version, with its APK url and name, type, upgrade_point and
 * create_time.
 */
package com.evtalor.threebears.model.resp;

public class VersionUpResponse {

    public String id;
    public String version;
    public String apk_url;
    public String apk_name;
    public String type;
    public String upgrade_point;
    public String create_time;

}
