/*
 * Holds a today String and a list of String entries.
 */
package com.evtalor.threebears.model.resp;

import java.util.List;

public class SignInRecord {
    public String today;
    public List<String> list;
}
