/*
 * Request that carries only an id as data; module and api come from the caller.
 */
package com.evtalor.threebears.model.req;

public class ReqMineAlbumInfo extends BaseRequestData {

    public ReqMineAlbumInfo(String module, String api) {
        super(module, api);
    }

    public String id;
}
