/*
 * Callback interface that receives the new on or off state after a toggle.
 */
package com.evtalor.threebears.util;

public interface ToggleListener {
    void onToggled(boolean on);
}
