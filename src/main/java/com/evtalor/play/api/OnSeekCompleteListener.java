/*
 * Callback invoked with the player after a requested seek has completed.
 */
package com.evtalor.play.api;

public interface OnSeekCompleteListener {
    void onSeekComplete(MediaPlayerControl mediaPlayer);
}
