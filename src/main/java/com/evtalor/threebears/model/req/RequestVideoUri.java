/*
 * Request data asking for a video's address by id and source type, with optional quality labels or
 * codes and a refresh switch, all kept as strings.
 */
package com.evtalor.threebears.model.req;

public class RequestVideoUri extends BaseRequestData {

    public String id;                   //视频id
    public String type;                 //1-demo，2-优酷，3-搜狐，4-乐视
    public String refresh;              //刷新视频地址，0默认不刷新视频地址

    public String stream_type;          //视频清晰度标签，可选，默认高清，标清：standard，高清：high，超清：super_。乐视没有超清视频。
    public String ykss;                 //优酷清晰度，传入自定义清晰度类型编码，可选，默认不用传，清晰度类型编码： 标清=3 高清=2 超清＝5

    public RequestVideoUri(String address, String face) {
        super(address, face);
    }
}
