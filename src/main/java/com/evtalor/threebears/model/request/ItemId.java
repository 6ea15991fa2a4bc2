/*
 * Bare holder for one id string, used as the entry type of ItemIdListRequest.
 */
package com.evtalor.threebears.model.request;

public class ItemId {
    public String id;
}
