/*
 * Holds an id plus page and pagesize as strings, with module "Mine" and service "myAlbum" fixed.
 */
package com.evtalor.threebears.model.request;

/**
 * 我的相册列表
 * Mine.myAlbum
 */
public class AlbumListRequest extends BaseRequest {

    public AlbumListRequest() {
        super("Mine", "myAlbum");
    }

    public String id;
    public String page;
    public String pagesize;
}
