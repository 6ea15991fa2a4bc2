/*
 * Holds one match between two sides, plus its competition and start time strings, read through
 * getters. Several getters are aliases: getTime returns the same preformatted start time as
 * getStartTimeStr, getLeftTeam and getRightTeam return side1 and side2, and getZoneId returns the
 * competition id. start_time, create_time and start_date_str are stored but have no accessor here.
 */
package com.evtalor.threebears.model;

public class Match {

	private String id;

	private String title;

	private Side1 side1;
	private Side2 side2;

	private String competition_id;

	private String start_time;

	private String create_time;

	private String start_date_str;

	private String start_time_str;

	public String getId() {
		return id;
	}

	public String getCompetitionId() {
		return competition_id;
	}

	public String getTitle() {
		return title;
	}

	public Side1 getSide1() {
		return side1;
	}

	public Side2 getSide2() {
		return side2;
	}

	public String getStartTimeStr() {
		return start_time_str;
	}

	public String getTime() {
		return start_time_str;
	}

	public Side1 getLeftTeam() {
		return side1;
	}

	public Side2 getRightTeam() {
		return side2;
	}

	/**
	 * The match zone a match belongs to is its competition.
	 */
	public String getZoneId() {
		return competition_id;
	}

	/**
	 * Side1 and Side2 have identical fields and getters but are separate types, so code handling
	 * both sides must treat them separately. getLogo returns the same image as getImage.
	 */
	public class Side1 {
		private String id;
		private String name;
		private String image;
		private String score;
		private String type;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getImage() {
			return image;
		}

		public String getLogo() {
			return image;
		}

		public String getScore() {
			return score;
		}

		public String getType() {
			return type;
		}

	}

	public class Side2 {
		private String id;
		private String name;
		private String image;
		private String score;
		private String type;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getImage() {
			return image;
		}

		public String getLogo() {
			return image;
		}

		public String getScore() {
			return score;
		}

		public String getType() {
			return type;
		}

	}
}
