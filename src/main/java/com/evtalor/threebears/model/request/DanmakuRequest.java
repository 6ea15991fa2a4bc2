/*
 * Request describing one danmaku for an id: its node time, int location type, style, size, color
 * and text content.
 */
package com.evtalor.threebears.model.request;

public class DanmakuRequest extends BaseRequest {
    public int location_type;
    public String node_time;
    public String style;
    public String size;
    public String color;
    public String content;

    public String id;

    public DanmakuRequest(String api_module, String api_name) {
        super(api_module, api_name);
    }
}
