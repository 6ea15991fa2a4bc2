/*
 * Paged request for User recomAvatarFrame. Its int page fields are sent even when unset, as 0.
 */
package com.evtalor.threebears.model.request;

public class AvatarFrameListRequest extends BaseRequest {
    public int page;
    public int pagesize;

    public AvatarFrameListRequest() {
        super("User", "recomAvatarFrame");
    }
}
