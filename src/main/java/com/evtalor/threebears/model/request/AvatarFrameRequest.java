/*
 * Adds no fields of its own; it fixes module "User" and service "userAvatarFrame".
 */
package com.evtalor.threebears.model.request;

public class AvatarFrameRequest extends BaseRequest {

	public AvatarFrameRequest() {
		super("User", "userAvatarFrame");
	}

}
