/*
 * Callback invoked with the player once the player reports that it is prepared.
 */
package com.evtalor.play.api;

public interface OnPreparedListener {
    void onPrepared(MediaPlayerControl mediaPlayer);
}
