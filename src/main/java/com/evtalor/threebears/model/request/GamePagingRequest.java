/*
 * Holds game_id and id plus page and pagesize as strings; the caller supplies module and service.
 */
package com.evtalor.threebears.model.request;

public class GamePagingRequest extends BaseRequest {
    public GamePagingRequest(String module, String service) {
        super(module, service);
    }

    public String game_id;
    public String page;
    public String pagesize;
    public String id;
}
