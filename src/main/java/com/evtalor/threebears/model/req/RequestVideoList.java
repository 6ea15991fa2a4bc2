/*
 * Paged request data keyed by id, where type picks which of the paging variants listed beside it
 * is returned.
 */
package com.evtalor.threebears.model.req;

/**
 * 视频专辑列表请求类（视频播放页）
 */
public class RequestVideoList extends BaseRequestData {

    public String id;
    public String pagesize;     //每页条数
    public String page;         //页码
    public String type;         //分页种类 0:完整的分页接口，1:最新(10)，2:热门(10)，3:精选(5)，4:最新(5)


    public RequestVideoList(String address, String face) {
        super(address, face);
    }
}
