/*
 * Its vote_count is an int total, while each VoteItem keeps its own count as a string.
 */
package com.evtalor.threebears.model;

import java.util.List;

/**
 * 投票详情 (Find/voteDetail, User/vote)
 */
public class VoteDetail2 {
    public String title;
    public int vote_count;
    public String has_vote;
    public List<VoteItem> option_list;
}
