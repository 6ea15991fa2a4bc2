/*
 * Gives components a statistics reporter by passing both reportEvent overloads, unchanged, to the
 * StatisticsService that getSystem returns.
 */
package com.evtalor.threebears.system;

import com.evtalor.framework.frame.FrameworkComponent;

/**
 * 赛事页面的统计, 交给 StatisticsService
 */
public class SystemStatistics extends FrameworkComponent {

    public void reportEvent(String event, String id, String type) {
        getSystem(StatisticsService.class).reportEvent(event, id, type);
    }

    public void reportEvent(String event, String id, String type, String other) {
        getSystem(StatisticsService.class).reportEvent(event, id, type, other);
    }
}
