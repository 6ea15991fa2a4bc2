/*
 * Holds one lottery's id, title, prize, status and start time, all as Strings.
 */
package com.evtalor.threebears.model;

public class LotteryInfo {

    public String id;
    public String title;
    public String prize;
    public String lottery_status;
    public String start_time;
}
