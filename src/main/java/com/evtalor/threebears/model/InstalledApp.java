/*
 * Describes one installed app; is_use starts as the string "0" unless it is set later.
 */
package com.evtalor.threebears.model;

public class InstalledApp {
    public String app_name;
    public String apk_name;
    public String app_version;
    public String install_time;
    public String processName;
    public String is_use = "0";
}
