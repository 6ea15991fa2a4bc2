package com.evtalor.threebears.model;

/**
 * 赛事列表 (Competition/competitionList) entry. No field of it is read by the app yet.
 */
public class AllMatchListEntity {
}
