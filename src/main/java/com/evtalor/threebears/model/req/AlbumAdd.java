/*
 * Request bound to User/albumAdd; its two public fields become the JSON data object.
 */
package com.evtalor.threebears.model.req;

public class AlbumAdd extends BaseRequestData {
    public String title;
    public String iamge;

    public AlbumAdd() {
        super("User", "albumAdd");
    }
}
