/*
 * Holds an album's listing data and a nested summary of its latest video, read through getters.
 * Order status is the only field with a setter, so it is the one value callers can change after
 * the object is filled. intro and pid have no accessors here.
 */
package com.evtalor.threebears.model;

public class AlbumInfo {
	private String id;
	private String name;
	private String intro;
	private String image;
	private String pid;
	private String title;
	private String path;
	private String type;
	private String order_num;
	private String video_num;
	private String order_status;

	public String getOrderStatus() {
		return order_status;
	}

	public void setOrderStatus(String order_status) {
		this.order_status = order_status;
	}

	public String getName() {
		return name;
	}

	public String getOrderNum() {
		return order_num;
	}

	public String getVideoNum() {
		return video_num;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	private LastVideo last_video;

	public String getPath() {
		return path;
	}

	public String getImage() {
		return image;
	}

	public String getType() {
		return type;
	}

	public LastVideo getLastVideo() {
		return last_video;
	}

	/**
	 * Non-static inner class, so each LastVideo instance is tied to an enclosing AlbumInfo.
	 */
	public class LastVideo {
		private String id;
		private String title;
		private String image;
		private String play_num;
		private String publish_time;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getImage() {
			return image;
		}

		public String getPlayNum() {
			return play_num;
		}

		public String getPublishTime() {
			return publish_time;
		}

		/**
		 * getNum and getTime return the same values as getPlayNum and getPublishTime.
		 */
		public String getNum() {
			return play_num;
		}

		public String getTime() {
			return publish_time;
		}

	}
}
