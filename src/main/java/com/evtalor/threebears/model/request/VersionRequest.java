/*
 * Request sending channel, system version and app version strings to a caller-named module and
 * API.
 */
package com.evtalor.threebears.model.request;

public class VersionRequest extends BaseRequest {

    public String channel;
    public String sys_version;                              // system version
    public String app_version;                              // app version

    public VersionRequest(String apiModule, String apiName) {
        super(apiModule, apiName);
    }

}
