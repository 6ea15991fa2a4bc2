/*
 * Callback that delivers player info events as integer what and extra codes.
 */
package com.evtalor.play.api;

public interface OnInfoListener {
    void onInfo(MediaPlayerControl mediaPlayer, int what, int extra);
}
