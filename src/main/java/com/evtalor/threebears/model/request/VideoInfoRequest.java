/*
 * Adds album_id and id to BaseRequest. module and service are passed straight to the superclass.
 */
package com.evtalor.threebears.model.request;

/**
 * 视频详情: Base/videoInfo or Base/shortVideoInfo.
 */
public class VideoInfoRequest extends BaseRequest {

	/**
	 * album_id is only sent for a long video played from an album.
	 */
	public String album_id;
	public String id;

	public VideoInfoRequest(String module, String service) {
		super(module, service);
	}
}
