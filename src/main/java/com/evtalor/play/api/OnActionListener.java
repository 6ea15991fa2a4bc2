package com.evtalor.play.api;

// Simple operation listener
public interface OnActionListener {
    /**
     * Takes no arguments, so any needed state must be captured by the implementer.
     */
    void onAction();
}
