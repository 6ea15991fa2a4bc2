/*
 * Holds only a public id field, with no other state or behaviour.
 */
package com.evtalor.threebears.model;

/**
 * 赛事列表 (Competition/competitionList) entry: its id opens the competition.
 */
public class AllMatchListEntity {
    public String id;
}
