// Stand-in for ExoPlayer's default data source factory, named j as the project calls it. No
// registry serves ExoPlayer.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class j implements d.a_2 {

    public j(Context context, h bandwidthMeter, HttpDataSource.a_2 httpDataSourceFactory) {
    }
}
