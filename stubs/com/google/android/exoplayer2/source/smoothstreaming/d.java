// Stand-in for ExoPlayer's SmoothStreaming media source, named source.smoothstreaming.d as the
// project calls it. No registry serves ExoPlayer.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.e;

public final class d implements e {

    private final Uri uri;

    /**
     * Keeps only the manifest uri; ExoPlayer's SmoothStreaming source loads through the given
     * factories.
     */
    public d(Uri manifestUri, com.google.android.exoplayer2.upstream.d.a_2 manifestDataSourceFactory,
             a_2.a_3 chunkSourceFactory, Handler eventHandler, Object eventListener) {
        this.uri = manifestUri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
