// Stand-in for ExoPlayer's default extractors factory, named extractor.c_2 as the project calls it.
// No registry serves ExoPlayer; the stand-in player extracts nothing.
package com.google.android.exoplayer2.extractor;

public final class c_2 {

    public c_2() {
    }
}
