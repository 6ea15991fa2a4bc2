package com.evtalor.framework.frame;

public class FrameworkHelper {
    /**
     * Empty body; calling setup() has no effect.
     */
    public void setup() {
    }
}
