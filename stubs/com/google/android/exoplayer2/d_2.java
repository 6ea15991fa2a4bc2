// Stand-in for the ExoPlayer interface and its event listener (d_2.a_2), named as the project calls
// them. No registry serves ExoPlayer. Playback states passed to a(boolean, int): 1 idle,
// 2 buffering, 3 ready, 4 ended.
package com.google.android.exoplayer2;

public interface d_2 {

    interface a_2 {
        /** Loading started or stopped. */
        void a(boolean isLoading);

        /** playWhenReady or the playback state changed. */
        void a(boolean playWhenReady, int playbackState);

        /** The timeline of the prepared source is known. */
        void a(n timeline, Object manifest);

        /** Playback failed. */
        void a(ExoPlaybackException error);

        /** The position jumped (a seek). */
        void a();
    }
}
