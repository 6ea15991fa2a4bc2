/*
 * Serializable task-system snapshot: sign-in status, three lists of Mission2 tasks and the
 * invite-friend entry.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;
import java.util.List;

/**
 * 任务系统
 */

public class DailyTask implements Serializable{
    public int sign_status;
    public List<Mission2> special_task;
    public List<Mission2> novice_task;
    public List<Mission2> daily_task;
    public InViteFriend invite_friend;

    @Override
    public String toString() {
        // invite_friend is left out of this text.
        return "sign_status=" + sign_status +
                "special_task =" + special_task  +
                " novice_task=" + novice_task +
                "daily_task =" + daily_task;
    }
}
