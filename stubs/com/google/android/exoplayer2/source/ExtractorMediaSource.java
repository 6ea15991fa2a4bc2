// Stand-in for ExoPlayer's ExtractorMediaSource (plain media files). No registry serves ExoPlayer.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.c_2;
import com.google.android.exoplayer2.upstream.d;

public final class ExtractorMediaSource implements e {

    private final Uri uri;

    /**
     * Keeps only the uri; ExoPlayer's source loads media through these factories and reports
     * events.
     */
    public ExtractorMediaSource(Uri uri, d.a_2 dataSourceFactory, c_2 extractorsFactory,
                                Handler eventHandler, Object eventListener) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
