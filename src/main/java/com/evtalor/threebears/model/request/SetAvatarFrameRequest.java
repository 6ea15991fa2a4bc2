/*
 * Request to User setAvatarFrame carrying one id.
 */
package com.evtalor.threebears.model.request;

public class SetAvatarFrameRequest extends BaseRequest {
    public String id;

    public SetAvatarFrameRequest() {
        super("User", "setAvatarFrame");
    }
}
