// Stand-in for ExoPlayer's track selections, named g as the project calls it. No registry serves
// ExoPlayer; the project only names the type.
package com.google.android.exoplayer2.b;

public final class g<T> {

    private g() {
    }
}
