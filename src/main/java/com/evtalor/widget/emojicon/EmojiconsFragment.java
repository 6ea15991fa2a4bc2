/*
 * Builds its view in code: a seven-column grid of emoji strings that fills the space, above a
 * backspace key at the right. Both kinds of tap go through findHost, which prefers a parent
 * fragment implementing the listener over the activity. With neither, the static input and
 * backspace helpers edit whichever EditText has the focus in the activity. A host can also call
 * those helpers directly.
 */
package com.evtalor.widget.emojicon;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtalor.widget.emojicon.emoji.Emojicon;

/**
 * 表情面板
 * A grid of emoji with a backspace key below. A tap goes to the parent fragment or, failing that,
 * the activity, when it implements the matching {@link EmojiconCallbacks} listener; otherwise the
 * emoji is put into (or the backspace applied to) the EditText that has the focus.
 */
public class EmojiconsFragment extends Fragment {
    /** Backspace key: the erase-to-the-left sign */
    private static final String BACKSPACE = "\u232B";
    /**
     * Number of columns in the grid.
     */
    private static final int COLUMNS = 7;

    /** The emoticons block, U+1F600 to U+1F64F */
    private static final Emojicon[] EMOJICONS = new Emojicon[0x50];

    static {
        // One Emojicon per consecutive code point from 0x1F600, built once for the class and
        // shared by all instances.
        for (int i = 0; i < EMOJICONS.length; i++) {
            EMOJICONS[i] = Emojicon.fromCodePoint(0x1F600 + i);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        GridView grid = new GridView(getContext());
        grid.setNumColumns(COLUMNS);
        grid.setGravity(Gravity.CENTER);
        String[] emojis = new String[EMOJICONS.length];
        for (int i = 0; i < EMOJICONS.length; i++) {
            emojis[i] = EMOJICONS[i].getEmoji();
        }
        // The grid shows the strings from getEmoji, and the click listener maps a position back to
        // the same index in EMOJICONS.
        grid.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, emojis));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEmojiconClicked(EMOJICONS[position]);
            }
        });
        // Height 0 with weight 1 lets the grid take all the height the backspace key leaves.
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

        TextView backspace = new TextView(getContext());
        backspace.setText(BACKSPACE);
        backspace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        backspace.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        backspace.setPadding(padding, padding, padding, padding);
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackspaceClicked(v);
            }
        });
        LinearLayout.LayoutParams backspaceParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Places the key at the right, under the grid.
        backspaceParams.gravity = Gravity.RIGHT;
        root.addView(backspace, backspaceParams);
        return root;
    }

    private void onEmojiconClicked(Emojicon emojicon) {
        // A host listener takes over completely; the focused field is edited only when there is no
        // such listener.
        Object host = findHost(EmojiconCallbacks.OnEmojiconClickedListener.class);
        if (host != null) {
            ((EmojiconCallbacks.OnEmojiconClickedListener) host).onEmojiconClicked(emojicon);
        } else {
            EditText focused = focusedEditText();
            if (focused != null) {
                input(focused, emojicon);
            }
        }
    }

    private void onBackspaceClicked(View v) {
        Object host = findHost(EmojiconCallbacks.OnEmojiconBackspaceClickedListener.class);
        if (host != null) {
            ((EmojiconCallbacks.OnEmojiconBackspaceClickedListener) host).onEmojiconBackspaceClicked(v);
        } else {
            EditText focused = focusedEditText();
            if (focused != null) {
                backspace(focused);
            }
        }
    }

    /**
     * The parent fragment, else the activity, if it is a listener of the given type.
     */
    private Object findHost(Class<?> listenerType) {
        // isInstance is false for null, so a fragment without a parent falls through to the
        // activity.
        if (listenerType.isInstance(getParentFragment())) {
            return getParentFragment();
        }
        if (listenerType.isInstance(getActivity())) {
            return getActivity();
        }
        return null;
    }

    private EditText focusedEditText() {
        Activity activity = getActivity();
        // With no activity, as when the fragment is detached, or with focus on a view other than
        // an EditText, the tap changes nothing.
        View focused = activity == null ? null : activity.getCurrentFocus();
        return focused instanceof EditText ? (EditText) focused : null;
    }

    /**
     * Puts the emoji in place of the selection, or at the end when the field has no cursor.
     */
    public static void input(EditText editText, Emojicon emojicon) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // A negative selection start means the field has no cursor.
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            // The two selection ends may come in either order, so min and max give the range to
            // replace. An empty selection inserts at the cursor.
            editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
        }
    }

    /**
     * Deletes the selection, or the character before the cursor (an emoji counts as one).
     */
    public static void backspace(EditText editText) {
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            // Steps back one code point, so a character stored as a surrogate pair is deleted
            // whole. Example: with the cursor at 4 after "ab" and such a character, indexes 2 to 4
            // are removed. At the start of the text nothing happens.
            text.delete(Character.offsetByCodePoints(text, start, -1), start);
        }
    }
}
