// Stand-in for ExoPlayer's DASH chunk source and its factory f.a_2, named as the project calls them.
// No registry serves ExoPlayer.
package com.google.android.exoplayer2.source.b;

import com.google.android.exoplayer2.upstream.d;

public final class f {

    private f() {
    }

    public static final class a_2 {

        public a_2(d.a_2 dataSourceFactory) {
        }
    }
}
