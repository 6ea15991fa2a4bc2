/*
 * Holds only the two listener interfaces. EmojiconsFragment looks for them on its parent fragment,
 * then on its activity, and without either it edits the focused field.
 */
package com.evtalor.widget.emojicon;

import android.view.View;

import com.evtalor.widget.emojicon.emoji.Emojicon;

/**
 * Callbacks of the emoji panel. The activity or parent fragment of an {@link EmojiconsFragment}
 * implements them to receive the taps.
 */
public class EmojiconCallbacks {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }
}
