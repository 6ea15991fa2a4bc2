/*
 * Reads a user code channel by handing its number straight to SearchHistoryManager.getRecord, so
 * it returns whatever LoginNavigator.sync stored in that slot.
 */
package com.evtalor.threebears.system;

import com.evtalor.framework.frame.FrameworkComponent;

/**
 * 用户码(uc)通道
 * Channel n is user slot n of SearchHistoryManager: 0 the device uc, 2 the uc of the logged-in
 * session, 3 the uc in force.
 */
public class ChannelSystem extends FrameworkComponent {

    public String getChannel(int channel) {
        return getSystem(SearchHistoryManager.class).getRecord(channel);
    }
}
