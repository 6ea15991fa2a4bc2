package com.evtalor.threebears.model;

/**
 * 俱乐部列表 (Competition/teamList) entry. No field of it is read by the app yet.
 */
public class ClubListMatchEntity {
}
