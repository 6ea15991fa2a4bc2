// Stand-in for ExoPlayer's player factory, named e as the project calls it. No registry serves
// ExoPlayer.
package com.google.android.exoplayer2;

import android.content.Context;

public final class e {

    private e() {
    }

    /** Builds a player; the track selector, load control and DRM manager have no effect here. */
    public static m_2 a(Context context, com.google.android.exoplayer2.b.e trackSelector, c_2 loadControl,
                        Object drmSessionManager, boolean preferExtensionDecoders) {
        return new m_2();
    }
}
