/*
 * Serializable holder for an album menu's title and id.
 */
package com.evtalor.threebears.model.resp;

import java.io.Serializable;

public class RespAlbumMenu implements Serializable {

    public String title;
    public String id;
}
