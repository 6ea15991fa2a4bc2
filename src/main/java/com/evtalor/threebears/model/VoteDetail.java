/*
 * Serializable vote with its options in option_list; flags, counts and times such as vote_open,
 * vote_count and end_time are all Strings.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;
import java.util.List;

public class VoteDetail implements Serializable{

	public String id;
	public String title;
	public String vote_aid;
	public String vote_flag;
	public String vote_open;
	public String vote_count;
	public String anchor_id;
	public String is_open;
	public String has_vote;
	public String user_vote_status;
	public String start_time;
	public String end_time;
	public String create_time;
	public List<VoteItem> option_list;
}
