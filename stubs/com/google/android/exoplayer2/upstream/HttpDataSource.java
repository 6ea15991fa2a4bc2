// Stand-in for ExoPlayer's HTTP data source and its factory HttpDataSource.a_2, named as the project
// calls them. No registry serves ExoPlayer.
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends d {

    interface a_2 extends d.a_2 {
    }
}
