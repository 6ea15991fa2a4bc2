// Stand-in for ExoPlayer's DASH media source, named source.b.c as the project calls it. No registry
// serves ExoPlayer.
package com.google.android.exoplayer2.source.b;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.e;
import com.google.android.exoplayer2.upstream.d;

public final class c implements e {

    private final Uri uri;

    /**
     * Keeps only the manifest uri; ExoPlayer's DASH source loads through the given factories.
     */
    public c(Uri manifestUri, d.a_2 manifestDataSourceFactory, f.a_2 chunkSourceFactory,
             Handler eventHandler, Object eventListener) {
        this.uri = manifestUri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
