// Stand-in for ExoPlayer's default track selector, named c as the project calls it. No registry
// serves ExoPlayer; the stand-in player has no tracks to select.
package com.google.android.exoplayer2.b;

import android.os.Handler;

public class c extends e {

    /**
     * Both arguments are ignored, where ExoPlayer's selector builds adaptive selections with the
     * factory.
     */
    public c(Handler eventHandler,
             com.google.android.exoplayer2.b.a_2.a_3 adaptiveVideoTrackSelectionFactory) {
    }
}
