/*
 * Holds seven device and user strings such as device_id, sys_version, idfa and net_type; the
 * constructor only forwards the caller's module and service.
 */
package com.evtalor.threebears.model.request;

public class DeviceInfoRequest extends BaseRequest {

    public String user_id;
    public String device_id;
    public String name;
    public String sys_version;
    public String idfa;
    public String channel_id;
    public String net_type;

    public DeviceInfoRequest(String module, String service) {
        super(module, service);
    }
}
