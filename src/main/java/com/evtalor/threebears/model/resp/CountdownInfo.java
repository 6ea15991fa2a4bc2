/*
 * Holds one int countdown, which reads 0 until assigned.
 */
package com.evtalor.threebears.model.resp;

public class CountdownInfo {
    public int countdown;

}
