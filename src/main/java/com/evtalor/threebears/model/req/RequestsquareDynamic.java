/*
 * Paged request data whose type chooses between the two latest-list sizes noted beside it.
 */
package com.evtalor.threebears.model.req;

public class RequestsquareDynamic extends BaseRequestData {

    public String type;         //0:最新(20)，1:最新(10)
    public String pagesize;
    public String page;

    public RequestsquareDynamic(String address, String face) {
        super(address, face);
    }
}
