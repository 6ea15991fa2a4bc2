// Stand-in for ExoPlayer's default bandwidth meter, named h as the project calls it. No registry
// serves ExoPlayer; the stand-in player measures nothing.
package com.google.android.exoplayer2.upstream;

public final class h {

    public h() {
    }
}
