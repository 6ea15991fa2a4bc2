/*
 * Sub-interfaces that add no methods, so an implementation of either also counts as the matching
 * EmojiconCallbacks listener.
 */
package com.evtalor.widget.emojicon;

/**
 * The {@link EmojiconCallbacks} under the name some screens use.
 */
public class EmojiconListeners {

    public interface OnEmojiconClickedListener extends EmojiconCallbacks.OnEmojiconClickedListener {
    }

    public interface OnEmojiconBackspaceClickedListener extends EmojiconCallbacks.OnEmojiconBackspaceClickedListener {
    }
}
