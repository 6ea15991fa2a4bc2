package com.evtalor.framework.frame;

public class FrameworkHelper {
    /**
     * Empty body; calling release() has no effect.
     */
    public void release() {
    }
}
