// Stand-in for ExoPlayer's track selector base, named h as the project calls it, with its listener
// h.a_2. No registry serves ExoPlayer.
package com.google.android.exoplayer2.b;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class h<T> {

    /** Told when the selected tracks change. */
    public interface a_2<T> {
        void a(g<? extends T> trackSelections);
    }

    private final List<a_2<? super T>> listeners = new CopyOnWriteArrayList<a_2<? super T>>();

    /** Adds a listener. The stand-in player has no tracks to select, so none is ever told. */
    public final void a(a_2<? super T> listener) {
        listeners.add(listener);
    }
}
