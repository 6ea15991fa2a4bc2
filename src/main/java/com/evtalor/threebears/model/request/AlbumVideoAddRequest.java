/*
 * Request to User albumVideoAdd: an id plus a multi list in which each entry pairs an id with an
 * int status.
 */
package com.evtalor.threebears.model.request;

import java.util.List;

public class AlbumVideoAddRequest extends BaseRequest {

	public String id;
	public List<AlbumMultiItem> multi;

	public class AlbumMultiItem {
		public String id;
		public int status;
	}

	public AlbumVideoAddRequest() {
		super("User", "albumVideoAdd");
	}

	@Override
	public String toString() {

		return "AlbumVideoAdd{" + "id='" + id + '\'' + ", multi=" + multi + '}';
	}
}
