/*
 * Callback invoked with the player whose playback has reached its end.
 */
package com.evtalor.play.api;

public interface OnCompletionListener {
    void onCompletion(MediaPlayerControl mediaPlayer);
}
