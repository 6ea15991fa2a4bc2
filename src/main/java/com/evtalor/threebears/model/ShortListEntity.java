/*
 * Plain data holder for a short-list video entry: nine String fields and one nested
 * ShortListEntity$StreamSizeBean. Each field has a getter and a setter that store and return the
 * value unchanged. Nothing is validated or defaulted, so an unset field reads as null.
 */
package com.evtalor.threebears.model;

public class ShortListEntity {
		private String code;
		private String duration;
		private String game_title;
		/**
		 * id and video_id are separate fields; neither is filled from the other.
		 */
		private String id;
		private String image;
		private String publish_time;
		private String source_id;
		/**
		 * stream_size is null until it is set, so callers must check it before reading the sizes.
		 */
		private ShortListEntity$StreamSizeBean stream_size;
		private String title;
		private String video_id;

		public String getCode() {
			return code;
		}

		public String getDuration() {
			return duration;
		}

		public String getGame_title() {
			return game_title;
		}

		public String getId() {
			return id;
		}

		public String getImage() {
			return image;
		}

		public String getPublish_time() {
			return publish_time;
		}

		public String getSource_id() {
			return source_id;
		}

		public ShortListEntity$StreamSizeBean getStream_size() {
			return stream_size;
		}

		public String getTitle() {
			return title;
		}

		public String getVideo_id() {
			return video_id;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public void setDuration(String duration) {
			this.duration = duration;
		}

		public void setGame_title(String game_title) {
			this.game_title = game_title;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public void setPublish_time(String publish_time) {
			this.publish_time = publish_time;
		}

		public void setSource_id(String source_id) {
			this.source_id = source_id;
		}

		/**
		 * The reference is stored without copying, so later changes to the passed object show
		 * through this entity.
		 */
		public void setStream_size(ShortListEntity$StreamSizeBean stream_size) {
			this.stream_size = stream_size;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setVideo_id(String video_id) {
			this.video_id = video_id;
		}

}
