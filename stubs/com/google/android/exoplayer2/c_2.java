// Stand-in for ExoPlayer's default load control, named c_2 as the project calls it (the class the
// project's obfuscated build calls `c`, beside the package of the same name). No registry serves
// ExoPlayer; the stand-in player loads nothing, so this holds nothing.
package com.google.android.exoplayer2;

public final class c_2 {

    public c_2() {
    }
}
