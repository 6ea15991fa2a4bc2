/*
 * Adds no fields of its own; it only fixes module "Base" and service "albumMenu".
 */
package com.evtalor.threebears.model.request;

/**
 * Base.albumMenu
 */
public class AlbumMenuRequest extends BaseRequest {

    public AlbumMenuRequest() {
        super("Base", "albumMenu");
    }
}
