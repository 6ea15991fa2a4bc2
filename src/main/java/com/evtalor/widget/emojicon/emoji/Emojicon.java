/*
 * Holds the text one emoji inserts; fromCodePoint builds it from a code point, which becomes two
 * UTF-16 chars (a surrogate pair) when above 0xFFFF.
 */
package com.evtalor.widget.emojicon.emoji;

import java.io.Serializable;

/**
 * One emoji of the emoji panel: the characters it puts into the text.
 */
public class Emojicon implements Serializable {
    private String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public String getEmoji() {
        return emoji;
    }
}
