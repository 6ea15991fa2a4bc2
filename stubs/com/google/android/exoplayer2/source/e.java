// Stand-in for ExoPlayer's media source, named source.e as the project calls it. No registry serves
// ExoPlayer. The stand-in player (m_2) opens the source's URI itself.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface e {

    Uri getUri();
}
