/*
 * Holds iamge, title and cate_id; the constructor fixes module "User" and service "albumAdd".
 */
package com.evtalor.threebears.model.request;

/**
 * 用户创建一个新相册
 */
public class AlbumAddRequest extends BaseRequest {

    public AlbumAddRequest() {
        super("User", "albumAdd");
    }

    public String iamge;
    public String title;
    public String cate_id;
}
