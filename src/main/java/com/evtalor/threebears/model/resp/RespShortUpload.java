/*
 * Bean holding only the id returned for a short upload.
 */
package com.evtalor.threebears.model.resp;

public class RespShortUpload {

    public String id;

}
