// Stand-in for ExoPlayer's HLS media source, named source.c.f as the project calls it. No registry
// serves ExoPlayer.
package com.google.android.exoplayer2.source.c;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.e;
import com.google.android.exoplayer2.upstream.d;

public final class f implements e {

    private final Uri uri;

    /**
     * Keeps only the playlist uri; ExoPlayer's HLS source loads through the given factory.
     */
    public f(Uri playlistUri, d.a_2 dataSourceFactory, Handler eventHandler, Object eventListener) {
        this.uri = playlistUri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
