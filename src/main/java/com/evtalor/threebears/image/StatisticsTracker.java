/*
 * Forwards each tracking event to StatisticsService, fetched through getSystem on every call, and
 * passes all four arguments unchanged.
 */
package com.evtalor.threebears.image;

import com.evtalor.framework.frame.BaseSystem;
import com.evtalor.threebears.system.StatisticsService;

/**
 * 统计, 交给 StatisticsService
 */
public class StatisticsTracker extends BaseSystem {

    public void trackEvent(String event, String id, String type, String other) {
        getSystem(StatisticsService.class).trackEvent(event, id, type, other);
    }
}
