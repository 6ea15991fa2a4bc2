// Stand-in for ExoPlayer's media format, as returned by m_2.l(): the project reads the picture
// width (i) and height (j). No registry serves ExoPlayer.
package com.google.android.exoplayer2;

public final class Format {

    public final int i;
    public final int j;

    Format(int width, int height) {
        this.i = width;
        this.j = height;
    }
}
