/*
 * Log playStatus request whose constructor fills the id, the int status and the parse type, so it
 * is ready to send.
 */
package com.evtalor.threebears.model.request;

public class PlayStatusRequest extends BaseRequest {

    public String id;

    public int status;
    
    public String parse_type;

    public PlayStatusRequest(String id, int status, String parse_type) {
        super("Log", "playStatus");
        this.id = id;
        this.status = status;
        this.parse_type = parse_type;
    }
}
