/*
 * Carries just one public id field and no methods.
 */
package com.evtalor.threebears.model;

/**
 * 俱乐部列表 (Competition/teamList) entry: its id opens the club.
 */
public class ClubListMatchEntity {
    public String id;
}
