/*
 * Holder with a single public id string and no behavior.
 */
package com.evtalor.threebears.model.req;

public class MultiChild {
    public String id;
}
