/*
 * Adds no behaviour to EditText beyond its constructors. Emoji reach it through
 * EmojiconsFragment.input and backspace, which work on any EditText.
 */
package com.evtalor.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that takes emoji from the emoji panel, see {@link EmojiconsFragment#input}.
 */
public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
