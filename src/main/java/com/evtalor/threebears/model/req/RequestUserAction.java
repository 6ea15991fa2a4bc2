/*
 * Request data for reporting one user click, carrying module, area, type and extension strings on
 * top of BaseRequestData.
 */
package com.evtalor.threebears.model.req;

public class RequestUserAction extends BaseRequestData {

    public String module;               //模块标识
    public String area;                 //区域标识
    public String type;                 //点击标识
    public String other;                //扩展字段


    public RequestUserAction(String business, String api) {
        super(business, api);
    }
}
