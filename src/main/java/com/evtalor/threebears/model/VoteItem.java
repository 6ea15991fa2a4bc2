/*
 * Serializable option whose counts and percentage arrive as strings. Nothing here computes them
 * from vote totals.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

/**
 * 投票选项
 */
public class VoteItem implements Serializable {
    public String id;
    public String title;
    public String image;
    public String vote_count;
    public String option_percent;   // 得票百分比
    public String has_vote_option;  // "1" 为当前用户所投的选项
    /**
     * Local only: the option the user has tapped before voting.
     */
    public boolean isShown;
}
