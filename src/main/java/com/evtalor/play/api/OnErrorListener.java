/*
 * Callback that reports a player error as two integer codes, what and extra.
 */
package com.evtalor.play.api;

public interface OnErrorListener {
    void onError(MediaPlayerControl mediaPlayer, int what, int extra);
}
