// Stand-in for ExoPlayer's mapping track selector, named e as the project calls it, with its mapped
// track info e.a_2. No registry serves ExoPlayer.
package com.google.android.exoplayer2.b;

public abstract class e extends h<e.a_2> {

    /** Mapped track info; the stand-in player has no tracks. */
    public static final class a_2 {

        private a_2() {
        }
    }
}
