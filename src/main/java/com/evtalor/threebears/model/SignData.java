/*
 * Holds date parts and keep_days as strings, plus a SignDay list and a tips array.
 */
package com.evtalor.threebears.model;

import java.util.List;

public class SignData {
    public String year;
    public String month;
    public String day;
    public List<SignDay> days;
    public String keep_days;
    public String[] tips;
}
