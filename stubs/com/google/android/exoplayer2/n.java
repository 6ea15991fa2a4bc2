// Stand-in for ExoPlayer's timeline, named n as the project calls it. No registry serves ExoPlayer.
// The project only receives it; the stand-in player passes one per prepared source.
package com.google.android.exoplayer2;

public final class n {

    n() {
    }
}
