/*
 * Request carrying an album id and an id to a caller-named module and API.
 */
package com.evtalor.threebears.model.request;

public class AlbumIdRequest extends BaseRequest {

	public String album_id;
	public String id;

	public AlbumIdRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}

}
