// Stand-in for ExoPlayer's default HTTP data source factory, named l as the project calls it. No
// registry serves ExoPlayer.
package com.google.android.exoplayer2.upstream;

public final class l implements HttpDataSource.a_2 {

    public l(String userAgent, h bandwidthMeter) {
    }
}
