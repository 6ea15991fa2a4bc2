/*
 * Plain record of five public String fields, including start_time, which is kept as unparsed text.
 */
package com.evtalor.threebears.model;

public class Present {
    public String title;
    public String lottery_status;
    public String start_time;
    public String id;
    public String prize;
}
