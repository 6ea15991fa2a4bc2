// Stand-in for ExoPlayer's SmoothStreaming chunk source and its factory a_2.a_3, named as the
// project calls them. No registry serves ExoPlayer.
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.d;

public final class a_2 {

    private a_2() {
    }

    public static final class a_3 {

        public a_3(d.a_2 dataSourceFactory) {
        }
    }
}
