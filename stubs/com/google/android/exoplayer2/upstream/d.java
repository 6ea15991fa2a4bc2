// Stand-in for ExoPlayer's data source and its factory d.a_2, named as the project calls them. No
// registry serves ExoPlayer; the stand-in player opens sources itself.
package com.google.android.exoplayer2.upstream;

public interface d {

    interface a_2 {
    }
}
