/*
 * Request fixed to Mine/myAlbum; id, page and pagesize are sent as strings.
 */
package com.evtalor.threebears.model.req;

public class MyAlbum extends BaseRequestData {

    public String id;
    public String page;
    public String pagesize;

    public MyAlbum() {
        super("Mine", "myAlbum");
    }

}
